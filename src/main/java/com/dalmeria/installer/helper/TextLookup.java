/*
 * Translates UI text through per-language properties tables that are loaded from assets once and
 * then cached.
 */
package com.dalmeria.installer.helper;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 界面文字按系统语言翻译：assets/text/<语言>.properties，没有时用原文
 */
public class TextLookup {

    private static final Map<String, Properties> tables = new HashMap<>();

    public static String getString(Context context, String text) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        Properties table;
        // One lock guards both the lookup and the load, so concurrent callers never load the same
        // table twice.
        synchronized (tables) {
            table = tables.get(language);
            if (table == null) {
                table = new Properties();
                try (InputStream in = context.getAssets().open("text/" + language + ".properties")) {
                    table.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // 没有该语言的翻译表
                }
                // An empty table is cached when the asset is missing, so the open is not retried.
                tables.put(language, table);
            }
        }
        // Falls back to the key itself, so text with no translation shows as written.
        return table.getProperty(text, text);
    }

}
