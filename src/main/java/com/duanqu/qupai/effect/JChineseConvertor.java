package com.duanqu.qupai.effect;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts caption text between Simplified and Traditional Chinese, character by character, with
 * the table in the assets ("ts.tab": each line a traditional and a simplified character). Without
 * the table the conversion fails with an IOException.
 */
class JChineseConvertor {

    static final String TABLE = "ts.tab";

    private static JChineseConvertor sInstance;

    private final Map<Character, Character> t2s = new HashMap<>();
    private final Map<Character, Character> s2t = new HashMap<>();
    private final boolean loaded;

    private JChineseConvertor(Context context) {
        boolean ok;
        try {
            InputStream in = context.getAssets().open(TABLE);
            try {
                read(in);
                ok = true;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            ok = false;
        }
        loaded = ok;
    }

    static synchronized JChineseConvertor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JChineseConvertor(context);
        }
        return sInstance;
    }

    private void read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.length() >= 2) {
                char traditional = line.charAt(0);
                char simplified = line.charAt(line.length() - 1);
                t2s.put(traditional, simplified);
                if (!s2t.containsKey(simplified)) {
                    s2t.put(simplified, traditional);
                }
            }
        }
    }

    String s2t(String text) throws IOException {
        return convert(text, s2t);
    }

    String t2s(String text) throws IOException {
        return convert(text, t2s);
    }

    private String convert(String text, Map<Character, Character> table) throws IOException {
        if (!loaded) {
            throw new IOException("no conversion table " + TABLE);
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            Character mapped = table.get(text.charAt(i));
            sb.append(mapped != null ? mapped : text.charAt(i));
        }
        return sb.toString();
    }
}
