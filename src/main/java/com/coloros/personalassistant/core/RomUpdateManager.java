/*
 * Loads the dynamic config list on a background thread, choosing among three copies of the XML.
 * These are the "xml" column of a content-provider row matched by filter name, the copy bundled in
 * assets, and a copy saved in the app's private files directory. Each copy's version is the
 * integer in its first <version> element, and a missing or unreadable copy counts as 0. The
 * winning copy is parsed into the static configLists array, one list of <item> name attributes per
 * known section. loadAllConfigs starts one thread per configNames entry, and getConfigLists
 * returns that shared array.
 */
package com.coloros.personalassistant.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.coloros.personalassistant.util.LogUtil;
import com.coloros.personalassistant.util.StreamUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 更新配置文件的xml，异步.
 */
public class RomUpdateManager {

    /**
     * Each entry is both the provider filter name and, with ".xml" appended, the asset and data
     * file name.
     */
    private static final String[] configNames = new String[]{
            "apps_personal_assistant_dynamic_config_list",
    };
    private static final Uri updateListUri = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile RomUpdateManager instance;
    /**
     * Keys: 0 panel_forbidden, 1 notification_forbidden, 2 auto_hide, 3 start_as. Entries are only
     * ever put, never cleared, so a reload that lacks a section keeps the older list for it.
     */
    private static final SparseArray<ArrayList<String>> configLists = new SparseArray<>();
    private Context context;

    private RomUpdateManager(Context context) {
        this.context = context;
    }

    private void deleteDataFile(String xmlName) {
        LogUtil.logDebug("RomUpdateManager", "deleteDataXml xmlName = " + xmlName);
        context.deleteFile(xmlName);
    }

    /**
     * Returns 0 when the asset is missing or cannot be parsed.
     */
    private int getAssetVersion(Context ctx, String assetName) {
        LogUtil.logDebug("RomUpdateManager", "getAssetVersion name = " + assetName);
        AssetManager assetManager = ctx.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(assetName);
            return parseVersion(is);
        } catch (Exception e) {
            LogUtil.logWarn("RomUpdateManager", "getAssetVersion error: " + e);
        } finally {
            StreamUtils.close(is);
        }
        return 0;
    }

    /**
     * Returns the xml column of matching rows, or null when nothing matches or the query fails.
     * The loop overwrites on each row, so with several rows the last one wins.
     */
    private String getDataFromProvider(String filterName) {
        LogUtil.logDebug("RomUpdateManager", "getDataFromProvider filterName = " + filterName);
        Cursor cursor = null;
        String projection[] = new String[]{
                "xml"
        };
        String where = "filterName=?";
        String data = null;
        try {
            cursor = context.getContentResolver().query(updateListUri, projection, where, new String[]{filterName}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    data = cursor.getString(cursor.getColumnIndex("xml"));
                }
            } else {
                LogUtil.logError("RomUpdateManager", "getDataFromProvider cursor is null");
            }
        } catch (Exception e) {
            LogUtil.logError("RomUpdateManager", "getDataFromProvider Exception:" + e.getMessage());
        } finally {
            StreamUtils.close(cursor);
        }
        return data;
    }

    /**
     * A missing data file throws FileNotFoundException, which is caught, giving version 0.
     */
    private int getDataVersion(String dataXmlName) {
        LogUtil.logDebug("RomUpdateManager", "getDataVersion filterName = " + dataXmlName);
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(dataXmlName);
            return parseVersion(inputStream);
        } catch (Exception e) {
            LogUtil.logWarn("RomUpdateManager", "getDataVersion e = " + e);
        } finally {
            StreamUtils.close(inputStream);
        }
        return 0;
    }

    /**
     * The context of the first caller is kept for the singleton's lifetime; the arguments of later
     * calls are ignored.
     */
    public static RomUpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RomUpdateManager.class) {
                if (instance == null) {
                    instance = new RomUpdateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Empty or null provider data counts as version 0 without parsing.
     */
    private int getRemoteVersion(String xmlData) {
        LogUtil.logDebug("RomUpdateManager", "getRemoteVersion remoteData = " + xmlData);
        if (TextUtils.isEmpty(xmlData)) {
            return 0;
        }

        ByteArrayInputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8));
            return parseVersion(inputStream);
        } catch (Exception e) {
            LogUtil.logError("RomUpdateManager", "getRemoteVersion failed " + "XmlPullParserException" + e.getMessage());
        } finally {
            StreamUtils.close(inputStream);
        }
        return 0;
    }

    /**
     * Returns the live shared array, which the loader thread fills in; keys may be absent until
     * loading finishes.
     */
    public static SparseArray<ArrayList<String>> getConfigLists() {
        return configLists;
    }

    /**
     * Scans to the first <version> start tag anywhere in the document and parses its text, so
     * <version>7</version> gives 7. No such tag or non-numeric text gives 0; parser errors
     * propagate to the callers, which also fall back to 0.
     */
    private int parseVersion(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        // Moves to the root element so the loop starts on its START_TAG.
        xmlPullParser.nextTag();

        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (XmlPullParser.START_TAG == event && "version".equals(xmlPullParser.getName())) {
                try {
                    return Integer.parseInt(xmlPullParser.nextText());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // After a bad number the scan stops, so a later <version> tag is never tried.
                break;
            }
            event = xmlPullParser.next();
        }
        return 0;
    }

    /**
     * Only the config list file name is parsed; any other name is opened and closed with nothing
     * loaded.
     */
    private void loadAssetXml(String xmlName) {
        LogUtil.logDebug("RomUpdateManager", "loadAssetXml xmlName = " + xmlName);
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(xmlName);
            switch (xmlName) {
                case "apps_personal_assistant_dynamic_config_list.xml":
                    parseConfigXml(inputStream);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.logError("RomUpdateManager", "loadAssetXml e = " + e);
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    /**
     * Non-empty content is parsed directly from the string; otherwise the saved file is read.
     */
    private void loadDataXml(String xmlName, String content) {
        LogUtil.logDebug("RomUpdateManager", "loadDataXml xmlName = " + xmlName);
        InputStream inputStream = null;
        try {
            if (TextUtils.isEmpty(content)) {
                inputStream = context.openFileInput(xmlName);
            } else {
                inputStream = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            }
            switch (xmlName) {
                case "apps_personal_assistant_dynamic_config_list.xml":
                    parseConfigXml(inputStream);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.logError("RomUpdateManager", "loadDataXml e = " + e);
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    /**
     * Walks all start tags; for a known section, parseItemList consumes up to that section's end
     * tag, so the outer next() resumes after it. If an error stops the walk, sections parsed
     * before it stay stored.
     */
    private void parseConfigXml(InputStream inputStream) {
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
            xmlPullParser.nextTag();

            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (XmlPullParser.START_TAG == event) {
                    String name = xmlPullParser.getName();
                    if (!TextUtils.isEmpty(name)) {
                        switch (name) {
                            case "panel_forbidden":
                                configLists.put(0, parseItemList(name, xmlPullParser));
                                break;
                            case "notification_forbidden":
                                configLists.put(1, parseItemList(name, xmlPullParser));
                                break;
                            case "auto_hide":
                                configLists.put(2, parseItemList(name, xmlPullParser));
                                break;
                            case "start_as":
                                configLists.put(3, parseItemList(name, xmlPullParser));
                                break;
                            default:
                                break;
                        }
                    }
                }
                event = xmlPullParser.next();
            }
        } catch (Exception e) {
            LogUtil.logWarn("RomUpdateManager", "parserXml error: " + e);
        }
    }

    /**
     * Starting at the section's start tag, loops until the END_TAG with the same name, collecting
     * the name attribute of each <item>. Items without a name are skipped, so <auto_hide><item
     * name="a"/><item/></auto_hide> gives ["a"]. On an exception the items gathered so far are
     * returned.
     */
    private ArrayList<String> parseItemList(String startTag, XmlPullParser parser) {
        if (TextUtils.isEmpty(startTag)) {
            return null;
        }
        ArrayList<String> items = new ArrayList<>();
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_TAG || !startTag.equals(parser.getName())) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    if (!TextUtils.isEmpty(name)) {
                        items.add(name);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            LogUtil.logError("RomUpdateManager", "loadPanelConfigInner Exception," + e.getMessage());
        }
        LogUtil.logInfo("RomUpdateManager", "loadPanelConfigInner  name end,startTag = " + startTag + ", list length = " + items.size());
        return items;
    }

    /**
     * Overwrites the file (append is false) in the files directory as UTF-8, copying through a
     * 1024-char buffer; an empty name or content writes nothing.
     */
    private void writeDataXml(String xmlName, String content) {
        LogUtil.logDebug("RomUpdateManager", "writeDataXml xmlFileName = " + xmlName);
        if (TextUtils.isEmpty(xmlName) || TextUtils.isEmpty(content)) {
            return;
        }
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        try {
            File file = new File(context.getFilesDir(), xmlName);
            // For a name containing directories, they are created first; for a plain name the
            // parent is the files directory itself.
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            bufferedReader = new BufferedReader(new StringReader(content));
            bufferedWriter
                    = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8));
            char[] buf = new char[1024];
            int len = 0;
            while ((len = bufferedReader.read(buf)) != -1) {
                bufferedWriter.write(buf, 0, len);
            }
            bufferedWriter.flush();
        } catch (Exception e) {
            LogUtil.logError("RomUpdateManager", "writeDataXml e = " + e);
        } finally {
            StreamUtils.close(bufferedReader);
            StreamUtils.close(bufferedWriter);
        }
    }

    public void loadAllConfigs() {
        for (String configName : configNames) {
            loadConfigAsync(configName);
        }
    }

    /**
     * Every call starts a new thread, even for a filter that is already loading.
     */
    public void loadConfigAsync(final String romUpdateFilter) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String realFileName = romUpdateFilter + ".xml";
                String remoteData = getDataFromProvider(romUpdateFilter);
                int remoteVersion = getRemoteVersion(remoteData);
                int assetVersion = getAssetVersion(context, realFileName);
                int dataVersion = getDataVersion(realFileName);
                LogUtil.logDebug("RomUpdateManager", "loadDataByThread romUpdateFilter = "
                        + romUpdateFilter + " remoteVersion = " + remoteVersion + " assetVersion = "
                        + assetVersion + " dataVersion = " + dataVersion);
                // Example: remote 3, asset 3, data 2 picks the asset; remote 4, asset 3, data 4
                // picks the saved data; remote 5, asset 3, data 4 writes and loads the remote
                // copy. An empty provider (remote 0) with data 5 and asset 3 uses the saved data.
                if (remoteVersion <= assetVersion && dataVersion <= assetVersion) { //apk中的版本>=远程版本，且>=数据目录版本
                    // Removing the saved copy makes its version 0 on later runs, so the asset
                    // keeps winning until the remote version exceeds it.
                    deleteDataFile(realFileName);
                    loadAssetXml(realFileName);
                } else if (remoteVersion <= dataVersion) { //远程版本<=数据目录版本
                    loadDataXml(realFileName, null);
                } else { //远程版本>数据目录版本
                    writeDataXml(realFileName, remoteData);
                    // Here remoteVersion is above dataVersion and so above 0, which means
                    // remoteData is non-empty and is parsed straight from memory; a failed write
                    // still loads it.
                    loadDataXml(realFileName, remoteData);
                }
            }
        });
        thread.start();
    }
}
