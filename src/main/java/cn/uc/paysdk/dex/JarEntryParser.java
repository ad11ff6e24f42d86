/*
 * Decrypts an entry file with the client key and pull-parses the XML into a version string, a
 * minimum free space in MB, a map from module name to jar and entry class, and a map from command
 * to module name. parser(path) must run before the getters, which otherwise return null maps. Each
 * run replaces both maps, while ve and minRequireSpace keep earlier values when the document lacks
 * them.
 */
package cn.uc.paysdk.dex;

import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.face.Commands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

public class JarEntryParser {
	
	private static final String TAG = "JarEntryParser";
	
	private static final String PROJECT_TAG = "project";

	private static final String VERSION_TAG ="ve";

	private static final String MIN_SPACE_ATTR = "minspace";

	private static final String JAR_API_TAG ="jarApi";

	private static final String MODULE_NAME_ATTR = "name";

	private static final String JAR_ENTRY_TAG ="entry";

	private static final String ENTRY_TAG ="entry";

	private static final String ENTRY_NAME_ATTR = "name";

	/* 对应class的属性 */
	private static final String ENTRY_CLASS_ATTR = "entryclass";

	/* 对应jar的属性 */
	private static final String ENTRY_JAR_ATTR = "entryjar";
	
	private String ve;
	
	/**
	 * Used when the ve tag has no minspace attribute.
	 */
	private int minRequireSpace = 2;
	
	/** Native命令至Java入口映射表 */
	private HashMap<Commands, String> commandMapping;
	
	/**  动态加载模块数据结构 */
	private LinkedHashMap<String, DispatcherPath> moduleMap;

    /**
     * An inner class, so each instance is tied to the JarEntryParser that created it in parser().
     */
    public class DispatcherPath{
        public String entryjar;
        public String entryClass;
    }

	/**
	 * 读取文件并使用client的key解密内容
	 */
	private String readEntryXml(String path) throws IOException {
		try {
			// File bytes are decrypted with the client key before parsing. A failed read or decode
			// becomes a new IOException that does not carry the original cause.
			String xml = SecurityUtil.decryptM9ByClientKey(StreamUtil.toByteArray(new FileInputStream(new File(path))));
			if (xml == null) {
				throw new IOException("entry.xml读取错误");
			}
			return xml;
		} catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so it must be caught before the general
			// case to get its own message.
			throw new IOException("找不到XML文件或文件不可读");
		} catch (IOException e) {
			throw new IOException("entry.xml读取错误");
		}
	}
	
	public void parser(String path) throws IOException, XmlPullParserException {
		commandMapping = new HashMap<Commands, String>();
		moduleMap = new LinkedHashMap<String, DispatcherPath>();
		XmlPullParser xml = Xml.newPullParser();
		xml.setInput(new StringReader(readEntryXml(path)));
		String module = null;
		for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = xml.getName();
			if (VERSION_TAG.equals(tag)) {
				String space = xml.getAttributeValue(null, MIN_SPACE_ATTR);
				if (space != null) {
					// Example: minspace=" 5 " gives 5; a non-numeric value throws
					// NumberFormatException out of parser().
					minRequireSpace = Integer.parseInt(space.trim());
				}
				ve = xml.nextText();
			} else if (JAR_API_TAG.equals(tag)) {
				// The module name stays current for all later entry tags until the next jarApi,
				// since end tags do not reset it; entry tags before any jarApi are ignored.
				module = xml.getAttributeValue(null, MODULE_NAME_ATTR);
			} else if (ENTRY_TAG.equals(tag) && module != null) {
				// <entry name="命令" entryclass="入口类" entryjar="jar文件"/> inside <jarApi name="模块">
				String entryClass = xml.getAttributeValue(null, ENTRY_CLASS_ATTR);
				// Only entries with entryclass define the module's jar and class; a later such
				// entry for the same module replaces the earlier one and keeps the module's first
				// position in the LinkedHashMap.
				if (entryClass != null) {
					DispatcherPath dp = new DispatcherPath();
					dp.entryClass = entryClass;
					dp.entryjar = xml.getAttributeValue(null, ENTRY_JAR_ATTR);
					moduleMap.put(module, dp);
				}
				// Commands.valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when name is missing; a repeated command keeps the last
				// module.
				commandMapping.put(Commands.valueOf(xml.getAttributeValue(null, ENTRY_NAME_ATTR)), module);
			}
		}
	}
	
	public HashMap<Commands, String> getMapping(){
		return this.commandMapping;
	}
	
	public int getMinRequireSpace(){
		return this.minRequireSpace;
	}
	
	public LinkedHashMap<String, DispatcherPath> getModuleMap(){
		return this.moduleMap;
	}
	
	public String getVE(){
		return this.ve;
	}
}
