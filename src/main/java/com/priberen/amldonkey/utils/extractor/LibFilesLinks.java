/*
 * Pairs short library names with the full versioned file names they stand for: in each row of
 * LINKS, index 0 is the short name and index 1 the full name, for example libz.so.1 with
 * libz.so.1.2.7. Every full name here also appears as a file name in Maps.MAPS, and one full name
 * may have several short names, as libbz2.so.1.0.4 has two.
 */
package com.priberen.amldonkey.utils.extractor;

public class LibFilesLinks {

	public static final String[][] LINKS = new String[][] {
		{ "libbz2.so.1",  			"libbz2.so.1.0.4"           },
		{ "libbz2.so.1.0",			"libbz2.so.1.0.4"           },
		{ "libc.so.6",    			"libc-2.13.so"              },
		{ "libdl.so.2",   			"libdl-2.13.so"             },
		{ "libexpat.so.1",			"libexpat.so.1.6.0"         },
		{ "libfontconfig.so.1",		"libfontconfig.so.1.5.0"    },
		{ "libfreetype.so.6",		"libfreetype.so.6.8.1"      },
		{ "libgd.so.2",				"libgd.so.2.0.0"            },
		{ "libjpeg.so.8",			"libjpeg.so.8.4.0"          },
		{ "libm.so.6",    			"libm-2.13.so"              },
		{ "libnss_dns.so.2",		"libnss_dns-2.13.so"        },
		{ "libnss_files.so.2",		"libnss_files-2.13.so"      },
		{ "libpng12.so.0",			"libpng12.so.0.49.0"        },
		{ "libpthread.so.0",		"libpthread-2.13.so"        },
		{ "libresolv.so.2",			"libresolv-2.13.so"         },
		{ "libstdc++.so.6",			"libstdc++.so.6.0.17"       },
		{ "libX11.so.6",			"libX11.so.6.3.0"           },
		{ "libXau.so.6",			"libXau.so.6.0.0"           },
		{ "libxcb.so.1",			"libxcb.so.1.1.0"           },
		{ "libXdmcp.so.6",			"libXdmcp.so.6.0.0"         },
		{ "libXpm.so.4",			"libXpm.so.4.11.0"          },
		{ "libz.so.1",				"libz.so.1.2.7"             }
	};
}
