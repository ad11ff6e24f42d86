/*
 * Extracts an entry file and module jars from app assets into files/SDK_NAME, loads each jar with
 * its own DexClassLoader and maps commands to IDispatcher instances built from the listed entry
 * classes. getInstance() builds the singleton, whose constructor runs init(). releaseModules()
 * refreshes the files, loadDexEntries() checks and parses the entry file into commandToEntry and
 * moduleMap, and creator() fills dispatcherMap and commandDispatchers. A failure in creator() gets
 * at most one retry per instance through recreateDispatchers(). Both getDispatcher() methods
 * return null until a successful creator() sets initialized.
 */
package cn.uc.paysdk.dex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.StatFs;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.utils.SDKLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 动态加载器<br/>
 * 遵循crete方法创建出dispatcher并缓存，
 * 提供对指定dispatcher的获取
 *
 */
public class DexLoader {
	

	private static final String TAG = "DexLoader";
	
    private static final String ENTRY_FILE_NAME = "entry.xml";
    

    /**
     * reloadCount is compared against this and is reset only by the constructor, so one instance
     * retries creator() at most once in its lifetime.
     */
    private static final int MAX_RETRY_COUNT = 1;
    
    private static final String ODEX_DIR_NAME = "odex";
    private static final String JARS_DIR_NAME = "jars";
    private static final String SDK_NAME = "UCPaySDK";
    
	
	/**
	 * 单例实例
	 */
	private static DexLoader instance = null;
	
	/**
	 * 初始化环境上下文 context
	 */
	private Context context = null;
	
	/**
	 * 命令==入口
	 */
	private HashMap<Commands, String> commandToEntry = null;
	
	/**
	 * DEX模块数据结构
	 */
	private LinkedHashMap<String, JarEntryParser.DispatcherPath> moduleMap = null;
	
	/**
	 * 事件分发器映射表
	 */
	private HashMap<String, IDispatcher> dispatcherMap = null;
	
	/**
	 * 事件分发回调映射表
	 */
	private HashMap<Commands, IDispatcher> commandDispatchers = null;
	
	/**
	 * 动态加载重试次数标记
	 */
	private int reloadCount = 0;

    /**
     * 解压缩最小空间需求
     */
    private int minRequireSpace = 2;

    /**
     * 动态加载是否已初始化
     */
    private boolean initialized = false;
	
    /**
     * AssetManager实例
     */
	private AssetManager assetManager = null;
    
	/**
	 * entry文件目录
	 */
	private String entryXmlPath;

	/**
	 * Set by init() to files/SDK_NAME; jarsDir holds the extracted jars and odexDir is the
	 * DexClassLoader output directory.
	 */
	private String baseDir;
	
	private String jarsDir;
	
	private String odexDir;

	/** 已解析的entry.xml的版本 */
	private String ve;

	
	private boolean dexLoaded = false;
	
	/**
	 * 隐藏构造函数
	 */
	private DexLoader(){
		// The constructor runs init(), so the first getInstance() call does the
		// initialisation while holding the class lock.
		super();
		reloadCount = 0;
		init();
	}
	

	/**
	 * 动态加载初始化
	 */
	public boolean init() {
		// CommonVars.context must be set before the first getInstance(); these lines run outside
		// the try, so a null context throws out of init() and the constructor.
		this.context = CommonVars.context;
		this.assetManager = context.getAssets();
		this.baseDir = new File(context.getFilesDir(), SDK_NAME).getPath();
		this.jarsDir = baseDir + File.separator + JARS_DIR_NAME;
		this.odexDir = baseDir + File.separator + ODEX_DIR_NAME;
		// Any exception from the three steps is only logged, and init() then returns whatever
		// initialized holds at that point.
		try {
			releaseModules();
			if (loadDexEntries()) {
				creator();
			}
		} catch (Exception e) {
			SDKLog.d(TAG, "动态加载初始化失败: " + e);
		}
		return initialized;
	}
	
	/**
	 * 拼接entry.xml文件路径
	 */
	private void resolveEntryPath(){
		this.entryXmlPath = baseDir+ File.separator + ENTRY_FILE_NAME;
	}
	
	
    /**
     * 加载Dex入口文件entry
     * 
     * @throws IOException 
     * @throws XmlPullParserException 
     */
    private boolean loadDexEntries() throws IOException, XmlPullParserException {
    	this.resolveEntryPath();
		
		// 检查entry.xml文件 是否存在
        boolean success = this.isEntryReleased();
        // When isEntryReleased() is true, the file is checked with isEntryValid() and, after parsing,
        // areJarsReleased() decides the result. Otherwise it is parsed with no check. success is
        // reset to false so any failed step returns false.
        if (success) {
        	success = false;
        	// 存在===检查签名正确性
            setDexLoaded(false);
            if (this.isEntryValid()) {
				if (parseEntryXml()) {
					// 解析xml成功
					success = areJarsReleased();
				}
			}
        }else{
        	// 不存在===解析xml
        	success = parseEntryXml();
        }
    	
    	return success;
    }
    
	/** entry.xml已释放 */
	private boolean isEntryReleased() {
		return new File(entryXmlPath).isFile();
	}
    
    /** entry.xml是客户端key的M9且校验正确 */
    private boolean isEntryValid() {
		try {
			// Valid means the whole file decrypts with the client key to a non-null result; a read
			// failure counts as invalid.
			return SecurityUtil.decryptM9ByClientKey(StreamUtil.toByteArray(new FileInputStream(entryXmlPath))) != null;
		} catch (IOException ex) {
			return false;
		}
    }
    
    
    /** entry.xml中每个模块的jar都已释放 */
    private boolean areJarsReleased() {
		// A null or empty module map fails; otherwise every listed jar must exist as a regular
		// file in jarsDir, and the result is also stored through setDexLoaded().
		boolean ok = moduleMap != null && !moduleMap.isEmpty();
		if (ok) {
			for (JarEntryParser.DispatcherPath path : moduleMap.values()) {
				ok &= new File(jarsDir, path.entryjar).isFile();
			}
		}
		setDexLoaded(ok);
		return ok;
    }
	
	/**
	 * 解析xml
	 * @return 是否解析成功
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 */
	private boolean parseEntryXml() throws IOException, XmlPullParserException{
		// A fresh parser replaces commandToEntry, moduleMap, ve and minRequireSpace; parse errors
		// throw, so the method returns only true.
		JarEntryParser parser = new JarEntryParser();
		parser.parser(entryXmlPath);
		this.commandToEntry = parser.getMapping();
		this.moduleMap = parser.getModuleMap();
		this.ve = parser.getVE();
		this.minRequireSpace = parser.getMinRequireSpace();
		
		return true;
	}
    
	/**
	 * 获取可用空间
	 * 
	 * @return 可用空间（MB）
	 */
	private double getAvailableSpaceMb() {
		// Example: 4096-byte blocks with 2560 available give 10,485,760 bytes, which is 10.0 MB;
		// the product is taken in long.
		StatFs statFs = new StatFs(CommonVars.context.getFilesDir().getPath());
		long blockSize = statFs.getBlockSize(); // 块大小

		long availableBlocks = statFs.getAvailableBlocks();
		return ((availableBlocks * blockSize) / 1024.0 / 1024.0);
	}

	
	/**
	 * 是否有足够空间
	 * 
	 * @return 空间足够即返回true
	 */
	private boolean hasEnoughSpace(int requireSpace) {
		if (getAvailableSpaceMb() > requireSpace) {
			return true;
		}
		return false;
	}
	
	/**
	 * 单实例
	 */
	public synchronized static DexLoader getInstance(){
		if (instance == null) {
			instance = new DexLoader();
		}
		return instance;
	}

	public synchronized static void destroy(){
		instance = null;

	}

	private void setDexLoaded(boolean state) {
		this.dexLoaded = state;
	}
	
    
    /**
     * 动态加载尝试最大重载次数
     */
	private Map<Commands, IDispatcher> recreateDispatchers() {
        // 重建状态
        this.resetState();
        // Example: creator() fails with reloadCount 0, so the count becomes 1 and creator() runs
        // again; if that fails too, 1 is not below 1, the limit is logged and null is returned
        // while initialized stays false.
        this.setDexLoaded(false);
        Map<Commands, IDispatcher> reMap = null;
        if (reloadCount < MAX_RETRY_COUNT) {
        	reloadCount ++;
        	reMap = creator();
        } else {
        	// 打印日志
        	SDKLog.e("reCreate", 5025, 
        			String.format("达到最大动态加载重试次数：%s,异常停止", DexLoader.MAX_RETRY_COUNT));
		}
        
        return reMap;
    }
    
    
    /**
     * 重置状态
     */
    private void resetState() {
		// Only the dispatcher maps and the flag are cleared; moduleMap, commandToEntry and the
		// extracted files stay, so creator() can rebuild from them.
		this.initialized = false;
    	// 清空状态
		if (this.dispatcherMap != null) {
			this.dispatcherMap.clear();
			this.dispatcherMap = null;
		}     

		if (this.commandDispatchers != null) {
			this.commandDispatchers.clear();
			this.commandDispatchers = null;
		}     

		
		SDKLog.d(TAG, "重置Dexloader(重置内部变量而不重新release jar包)!");
	}


    /**
     * 从assets的UCPaySDK释放entry.xml和其列出的jar到files/UCPaySDK（已释放、完整且版本ve与assets相同则跳过），
     * 空间不足entry.xml的minspace时不释放
     */
    private void releaseModules() throws IOException, XmlPullParserException {
		this.resolveEntryPath();
		// Fast path: if the installed entry is valid and all its jars exist, the shipped entry is
		// copied to the cache dir only to read its version, and an equal version skips extraction;
		// String.valueOf turns a null ve into the text "null" first.
		if (this.isEntryReleased() && this.isEntryValid() && this.parseEntryXml() && this.areJarsReleased()) {
			File shipped = new File(context.getCacheDir(), ENTRY_FILE_NAME);
			copyAsset(ENTRY_FILE_NAME, shipped.getPath());
			boolean sameVersion = String.valueOf(ve).equals(veOf(shipped.getPath()));
			shipped.delete();
			if (sameVersion) {
				return;
			}
		}
		new File(jarsDir).mkdirs();
		new File(odexDir).mkdirs();
		copyAsset(ENTRY_FILE_NAME, entryXmlPath);
		// Parsing the fresh copy supplies minRequireSpace and the module list before the space
		// check.
		this.parseEntryXml();
		if (!hasEnoughSpace(minRequireSpace)) {
			// With the entry file gone, the following loadDexEntries() fails inside
			// parseEntryXml(), so no modules are loaded on this run.
			new File(entryXmlPath).delete();
			SDKLog.d(TAG, "空间不足" + minRequireSpace + "MB，不释放模块");
			return;
		}
		for (JarEntryParser.DispatcherPath path : moduleMap.values()) {
			copyAsset(path.entryjar, jarsDir + File.separator + path.entryjar);
		}
    }

    private static String veOf(String entryXml) throws IOException, XmlPullParserException {
		JarEntryParser parser = new JarEntryParser();
		parser.parser(entryXml);
		return parser.getVE();
    }

    private void copyAsset(String name, String dest) throws IOException {
		byte[] data = StreamUtil.toByteArray(assetManager.open(SDK_NAME + "/" + name));
		FileOutputStream out = new FileOutputStream(dest);
		try {
			out.write(data);
		} finally {
			out.close();
		}
    }
    
	
    
    /**
     * 重载创建dispatcher
     * @return 创建完毕的回调映射表，null则失败
     */
    @SuppressLint("NewApi")
    public Map<Commands, IDispatcher> creator() {
		// Each call replaces both maps, so dispatchers from an earlier run are dropped. Each
		// module gets a DexClassLoader over its jar in jarsDir, with odexDir for output, no native
		// library path and this class's loader as parent. Its entry class needs a public no-arg
		// constructor and must implement IDispatcher.
		this.dispatcherMap = new HashMap<String, IDispatcher>();
		this.commandDispatchers = new HashMap<Commands, IDispatcher>();
		try {
			for (Map.Entry<String, JarEntryParser.DispatcherPath> module : moduleMap.entrySet()) {
				DexClassLoader loader = new DexClassLoader(jarsDir + File.separator + module.getValue().entryjar,
						odexDir, null, DexLoader.class.getClassLoader());
				Class<?> entry = loader.loadClass(module.getValue().entryClass);
				dispatcherMap.put(module.getKey(), (IDispatcher) entry.newInstance());
			}
			// Commands whose module produced no dispatcher are left out, so getDispatcher(cmd)
			// returns null for them.
			for (Map.Entry<Commands, String> command : commandToEntry.entrySet()) {
				IDispatcher dispatcher = dispatcherMap.get(command.getValue());
				if (dispatcher != null) {
					commandDispatchers.put(command.getKey(), dispatcher);
				}
			}
		} catch (Throwable t) {
			SDKLog.d(TAG, "创建dispatcher失败: " + t);
			return recreateDispatchers();
		}
		this.initialized = true;
		return commandDispatchers;
    }

	/**
	 * 获取事件分发器
	 * @param cmd 命令枚举
	 * @return 事件分发器
	 */
	public IDispatcher getDispatcher(Commands cmd) {
		IDispatcher iDispatcher = null;

		// 先判断是否已经初始化
		// 再判断是否有命令映射
		if ((initialized)&&(commandDispatchers != null) && commandDispatchers.containsKey(cmd)) {
			 iDispatcher = commandDispatchers.get(cmd);
		}

		return iDispatcher;
	}
	

	/**
	 * 获取事件分发器
	 * @param dispatcher 分发器名称
	 * @return 事件分发器
	 */
	public IDispatcher getDispatcher(String dispatcher) {
		IDispatcher iDispatcher = null;

		// 先判断是否已经初始化
		// 再判断是否有命令映射
		if ((initialized)&&(moduleMap != null) && moduleMap.containsKey(dispatcher)) {
			iDispatcher = this.dispatcherMap.get(dispatcher);
		}

		return iDispatcher;
	}

	

}
