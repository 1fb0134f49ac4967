package ftp.validate;

import java.util.Properties;

/**
 * バリデータクラス
 */
public class Validator
{

	/**
	 * プロパティファイルのValueのNullチェックをするメソッド
	 * @param prop プロパティ
	 * @param Key 対象キー
	 * @return 対象Valueの値
	 * @throws ValidateException バリデーション例外
	 */
	public static String validateNullCheck(Properties prop, String Key) throws ValidateException
	{	
		String value = prop.getProperty(Key);
		
		// An empty value counts as missing, the same as an absent key.
		if(value == null || value.length() < 1){
			throw new ValidateException(Key + " is null.");
		}

		return value;
	}
	
	/**
	 * プロパティファイルのbaseDirの値を検証するメソッド
	 * @param prop プロパティ
	 * @return 対象Valueの値
	 * @throws ValidateException バリデーション例外
	 */
	public static String validateBaseDir(Properties prop) throws ValidateException
	{
		String baseDir = validateNullCheck(prop, "baseDir");
	
		// A relative value gets a leading slash, so "data/img/x" becomes "/data/img/x". The loop
		// below then keeps only the first level, "/data".
		if(!baseDir.matches("/.+")){
			baseDir = "/" + baseDir;
		}
		
		// 先頭の階層のみを残す
		for(int index = 0;0 < (index =  baseDir.lastIndexOf("/"));baseDir = baseDir.substring(0,index));
		
		// A value of "/" is still "/" at this point and is rejected here.
		if(!baseDir.matches("/.+")){
			throw new ValidateException("baseDir Illegalformat.");
		}
		
		return baseDir;
	}
	
	/**
	 * プロパティファイルのquotaの値を検証するメソッド
	 * @param prop プロパティ
	 * @return 対象Valueの値
	 * @throws ValidateException バリデーション例外
	 */
	public static String validateQuota(Properties prop) throws ValidateException
	{
		String quota = validateNullCheck(prop, "quota");

		// The value must be digits only and not all zeros. Smaller values are raised to 1000000,
		// and anything else falls back to 1000000. The callers read the result as a long.
		if(quota.matches("[0-9]+") && !quota.matches("[0]+")){

			if(Long.parseLong(quota)<1000000){
				quota="1000000";
			}
	        return quota;
	    }else{
	        return "1000000";
	    }
		
	}
	
	/**
	 * プロパティファイルのportの値を検証するメソッド
	 * @param prop プロパティ
	 * @return 対象Valueの値
	 * @throws ValidateException バリデーション例外
	 */
	public static String validatePort(Properties prop) throws ValidateException
	{
		String port = validateNullCheck(prop, "port");
	
		// Only digits are required, and leading zeros stay in the returned string.
		if(!port.matches("[0-9]+")){
			throw new ValidateException("port is not Number.");
		}
        
        return port;
	}	
}
