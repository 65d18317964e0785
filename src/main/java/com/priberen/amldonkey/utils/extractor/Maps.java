/*
 * Lists the files the extractor handles, one row per file: index 0 is the file name or relative
 * path, index 1 its map name, and index 2 its checksum string. Most rows are shared libraries, and
 * every full name in LibFilesLinks.LINKS appears here, while libgcc_s.so.1 has no short name
 * there. Further rows cover the mlnet and mldonkey programs and the locale archive.
 */
package com.priberen.amldonkey.utils.extractor;

public class Maps {

	//********** the array containig all the files names with their corresponding map file
	//********** and their hashes to check the checksum of the files contents
	//	special case : lib/locale/locale-archive
	public final static String[][] MAPS = new String[][] {
		{ "libbz2.so.1.0.4",      "libbz2_so_1_0_4",      "9910897d8535cbfe547b5f6843496af6" },
		{ "libc-2.13.so",         "libc_2_13_so",         "9378846fdbf50a96f603715ea935a753" },
		{ "libdl-2.13.so",        "libdl_2_13_so",        "5784abb79eb57eb257d42c372b709bb1" },
		{ "libexpat.so.1.6.0",    "libexpat_so_1_6_0",    "adc989a3e5c2aa6c3bc2702602539336" },
		{ "libfontconfig.so.1.5.0",		"libfontconfig_so_1_5_0",		"fe2726fdf67e93bad12cef885eaf7966" },
		{ "libfreetype.so.6.8.1",      "libfreetype_so_6_8_1",      "bb31340d01dc6a569c7ee7d3455ed3dc" },
		{ "libgcc_s.so.1",            "libgcc_s_so_1",            "575939a5f3011709f12809c147cfa029" },
		{ "libgd.so.2.0.0",      	"libgd_so_2_0_0",      	"736c73af73bfd68f42e75c7a31f75946" },
		{ "libjpeg.so.8.4.0",		"libjpeg_so_8_4_0",		"005fb286df4ee37a007f838ca5cbeac9" },
		{ "libm-2.13.so",    		"libm_2_13_so",    		"a10299edb4d3d7b5b60e82b01c99a3cf" },
		{ "libnss_dns-2.13.so",      	"libnss_dns_2_13_so",      	"a67f7f1c713e788a34b2d2588b8d7a0c" },
		{ "libnss_files-2.13.so",     	"libnss_files_2_13_so",     	"71cebbf278e744c583fa4f501134e2cc" },
		{ "libpng12.so.0.49.0",      	"libpng12_so_0_49_0",      	"b04d02c87a85f2cc764af433349589e1" },
		{ "libpthread-2.13.so",		"libpthread_2_13_so",		"cc7b4e39d3e05f890107e67e44b7d2aa" },
		{ "libresolv-2.13.so",		"libresolv_2_13_so",		"4856acb2bc7398079a86cea731b6b3d9" },
		{ "libstdc++.so.6.0.17",		"libstdc___so_6_0_17",		"1a7bde2f441550aefa802f9a18d4904e" },
		{ "libX11.so.6.3.0",		"libx11_so_6_3_0",		"fe423a4d41aa334b00e5359b07edcf00" },
		{ "libXau.so.6.0.0",		"libxau_so_6_0_0",		"b03748663330ea8370b166c92a070f4d" },
		{ "libxcb.so.1.1.0",		"libxcb_so_1_1_0",		"89d2ef03d6554c61914f6fdb174bca6b" },
		{ "libXdmcp.so.6.0.0",		"libxdmcp_so_6_0_0",		"1d9d59e74216af71c8f92d42f26135c0" },
		{ "libXpm.so.4.11.0",		"libxpm_so_4_11_0",		"def1dce60a0044e7a4e763f90f6d0ff3" },
		{ "libz.so.1.2.7",			"libz_so_1_2_7",			"81fb702d06a7142a0e16f4a7dbcd2fe4" },
		{ "mlnet",        			"mlnet",        			"edbe9a7d0c4dce8767063282f0a96137" },
		{ "mldonkey",     			"mldonkey",     			"f2b8605d3753c947b5b4360546ed506d" },
		{ "lib/locale/locale-archive",	"locale_archive",					"5c3b17bab7f62728dbfdad07bfa54996" },
	};
}
