/*
 * Copies streams and computes digests: MD5 of streams, files and strings, and SHA-1 of strings,
 * with the string results produced as uppercase hex by SystemTools.getHex. computeMd5Sum is shared
 * by the stream, file and resource-comparison paths. The class also compares a file with a raw
 * resource by MD5 and creates subdirectories under a base directory.
 */
package com.priberen.amldonkey.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Unpacker
{
    private final static String LOG_TAG = Unpacker.class.getName();

    /**
     * Only the output file is closed here; the caller still owns and must close the input stream.
     */
    public static void copyStream(InputStream is, File outFile) throws IOException
    {
        byte[] buf = new byte[1024];
        int len;
        OutputStream out = new FileOutputStream(outFile);
        try {
            while ((len = is.read(buf)) > 0)
            {
                    out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
    }

    private static byte[] computeMd5Sum(InputStream is_fic) throws IOException
    {
        MessageDigest    algorithm;
        try
        {
            algorithm=MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException e)
        {
            // A missing algorithm becomes an unchecked exception, so callers need to handle only
            // IOException.
            throw new RuntimeException("No Md5 algorithm");
        }
        algorithm.reset();

        int len;
        byte[] buf = new byte[10240];
        // Reads to end of stream in 10 KB chunks and leaves the stream open for the caller to
        // close.
        while ((len = is_fic.read(buf)) > 0)
        {
          algorithm.update(buf, 0, len);
        }
        return algorithm.digest();
    }

    public static String  getMd5(String data)
    {
        MessageDigest    algorithm;
        try
        {
            algorithm=MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new RuntimeException("No Md5 algorithm");
        }
        algorithm.reset();
        // getBytes uses the platform default charset, so a digest of non-ASCII text depends on
        // that charset.
        byte[] bytes = data.getBytes();
        algorithm.update(bytes, 0, bytes.length);
        // A 16-byte MD5 digest becomes 32 hex characters.
        return SystemTools.getHex(algorithm.digest());
    }

    public static String  getSha1(String data)
    {
        MessageDigest    algorithm;
        try
        {
            algorithm=MessageDigest.getInstance("SHA-1");
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new RuntimeException("No SHA-1 algorithm");
        }
        algorithm.reset();
        byte[] bytes = data.getBytes();
        algorithm.update(bytes, 0, bytes.length);
        // A 20-byte SHA-1 digest becomes 40 hex characters.
        return SystemTools.getHex(algorithm.digest());
    }

    public static String  getMd5(InputStream is) throws IOException
    {
                return SystemTools.getHex(computeMd5Sum(is));
    }


    /**
     * Returns null when the file is missing or unreadable, because FileNotFoundException is an
     * IOException; Extractor.check treats that null as a mismatch.
     */
    public static String getMd5File(File fic)
    {
        String  result = null;
        try {
            InputStream is = new FileInputStream(fic);
            result = getMd5(is);
            is.close();
        }
        catch (IOException e) {
        }
        return result;
    }

    
    /**
     * Returns true only when the file exists and its MD5 bytes equal those of the raw resource; a
     * missing file, an I/O error or any differing byte gives false.
     */
    private static boolean testEqualFiles(Context mContext, String filename, int ressource ) 
    {
      boolean   result = false;
      
        File fic=new File(filename);
        if(fic.exists()) {
          byte[] messageDigest_res;
          byte[] messageDigest_fic;
           try {
                  InputStream is = mContext.getResources().openRawResource(ressource);
                  FileInputStream is_fic=new FileInputStream(fic);
                  messageDigest_res=computeMd5Sum(is);
                  messageDigest_fic=computeMd5Sum(is_fic);
                  is.close();
                  is_fic.close();
   
                  if(messageDigest_fic.length==messageDigest_res.length)
                  {
                    result = true;
                    for(int i=0;i<messageDigest_fic.length;i++)
                    {
                      if(messageDigest_fic[i]!=messageDigest_res[i])
                      {
                        result=false;
                        break;
                      }
                    }
                  }
              } catch (IOException e) {
                  e.printStackTrace();
              }
        }
        return result;
    }

    /**
     * Returns true only if basedir exists and every listed name either exists or was created by a
     * one-level mkdir. It returns at the first failed mkdir and keeps any directories already
     * made. An empty list with an existing base returns true.
     */
    public static boolean checkDirs(String basedir,String[] dirs)
    {
        boolean   result = false;
        File  dir=new File(basedir);
        if(dir.exists())
        {
          for(String dirname : dirs)
          {
            File  dir1=new File(basedir+"/"+dirname);
            if(!dir1.exists())
            {
              if(!dir1.mkdir())
              {
                result=false;
                return result;
              }
            }
            
          }
          result=true;
        }
        else
          result=false;
        return result;
    }
    
}
