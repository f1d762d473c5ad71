/*
 * Builds comma-joined field lists for select strings in two modes. The public constructor starts a
 * String list that add and addPoint extend and toAdd returns; for example, new
 * SelectionUtil("id").add("name").addPoint("e","qty") yields id,name,e.qty. The static toAppend
 * creates the only StringBuilder, so append and the instance toAppend need an object made by that
 * factory. The static helpers join parts directly, with a dot, with an alias or with a given
 * separator.
 */
package lbht.contract.ledgalm.utils;

/**
 * 
 * Description : 多字表查询语句工具类
 *
 */
public class SelectionUtil {
	
	/**
	 * 使用assign的对象
	 */
	private String mCharacter = "";
	
	/**
	 * 使用append的对象
	 */
	private StringBuilder mBuilder;
	
	private SelectionUtil() {
		
	}
	
	public SelectionUtil(String str) {
		if (null != str) {
			// A null start stays empty, so the first add gives a leading comma, for example
			// ",name".
			mCharacter = str;
		}
	}
	
	/**
	 * 以append方式构建
	 */
	public static SelectionUtil toAppend(String str) {
		SelectionUtil util = new SelectionUtil();
		util.mBuilder = new StringBuilder(str);
		return util;
	}
	
	/**
	 * 以assign方式构建的添加方法
	 */
	public SelectionUtil add(String entity) {	
		mCharacter = mCharacter + "," + entity;
		return this;
	}
	
	/**
	 * 以assign方式构建的点添加方法
	 */
	public SelectionUtil addPoint(String head, String entity) {	
		mCharacter = mCharacter + "," + head + "." + entity;
		return this;
	}
	
	/**
	 * 以append方式构建的添加方法
	 */
	public SelectionUtil append(String entity) {	
		mBuilder.append(",").append(entity);
		return this;
	}
	
	/**
	 * 返回以assign方式构建的结果
	 */
	public String toAdd() {	
		return mCharacter;
	}
	
	/**
	 * 返回以append方式构建的结果
	 */
	public String toAppend() {	
		return mBuilder.toString();
	}
	
	/**
	 * 直接拼接两个字符串
	 */
	public static String add(String str, String entity) {	
		return str + entity;
	}
	
	/**
	 * 用点连接两个字符串
	 */
	public static String point(String str, String entity) {	
		return str + "." + entity;
	}
	
	/**
	 * 追加别名
	 */
	public static String alias(String str, String alias) {	
		return str + " AS " + alias;
	}
	
	/**
	 * 用点连接并追加别名
	 */
	public static String pointAlias(String head, String entity, String alias) {	
		return head + "." + entity + " AS " + alias;
	}
	
	public static String addSignal(String head, String entity, String signal) {	
		return head + signal + entity;
	}
	
	
	
}
