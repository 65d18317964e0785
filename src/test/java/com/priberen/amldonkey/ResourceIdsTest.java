/*
 * Parses the R.java that aapt writes under target/aapt-r and compares its ids with the committed R
 * classes. The build must produce that file before this test runs, or readAllBytes throws. The
 * app's R must match aapt's map exactly, while each name in the widgets library's R only has to
 * carry aapt's value.
 */
package com.priberen.amldonkey;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every id that aapt gives the resources is the one the committed R classes hold, name by name. */
public class ResourceIdsTest {

    private static Map<String, Integer> ids(Class<?> r) throws Exception {
        Map<String, Integer> ids = new TreeMap<>();
        for (Class<?> type : r.getDeclaredClasses())
            for (Field f : type.getFields())
                ids.put(type.getSimpleName() + "." + f.getName(), f.getInt(null));
        return ids;
    }

    @Test
    public void aaptGivesTheCommittedIds() throws Exception {
        String generated = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")));
        Map<String, Integer> aapt = new TreeMap<>();
        // Each match is one nested type class, with its name in group 1 and its body up to the
        // first closing brace in group 2. Ids are parsed as unsigned hex so values with the top
        // bit set cannot overflow.
        Matcher type = Pattern.compile("class (\\w+) \\{([^}]*)\\}").matcher(generated);
        while (type.find()) {
            Matcher id = Pattern.compile("int (\\w+)=0x(\\w+);").matcher(type.group(2));
            while (id.find()) aapt.put(type.group(1) + "." + id.group(1), Integer.parseUnsignedInt(id.group(2), 16));
        }
        assertEquals(aapt, ids(R.class));
        Map<String, Integer> widgets = ids(os.priberen.widgets.R.class);
        widgets.keySet().forEach(name -> assertEquals(name, aapt.get(name), widgets.get(name)));
    }
}
