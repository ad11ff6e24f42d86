package cn.uc.paysdk.dex;

import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.face.Commands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParserException;

public class JarEntryParser {
	
	private static final String TAG = "JarEntryParser";
	
	private static final String PROJECT_TAG = "project";

	/**
	 * Tag names are matched against entry.xml. The jar tag and the entry tag share the name
	 * "entry".
	 */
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
	 * Default in MB, kept when entry.xml gives no minspace.
	 */
	private int minRequireSpace = 2;
	
	/** Native命令至Java入口映射表 */
	private HashMap<Commands, String> commandMapping;
	
	/**  动态加载模块数据结构 */
	private LinkedHashMap<String, DispatcherPath> moduleMap;

    /**
     * A non-static inner class, so every instance needs an enclosing JarEntryParser.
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
			// File bytes are decrypted with the client key before parsing. Both failures become a
			// new IOException that does not carry the original cause.
			return SecurityUtil.decryptM9ByClientKey(StreamUtil.toByteArray(new FileInputStream(new File(path))));
		} catch (FileNotFoundException e) {
			throw new IOException("找不到XML文件或文件不可读");
		} catch (IOException e) {
			throw new IOException("entry.xml读取错误");
		}
	}
	
	/**
	 * Getters return the fields as they are, so mapping and moduleMap stay null until this has set
	 * them.
	 */
	public native void parser(String path) throws IOException, XmlPullParserException;
	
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
