/*
 * Checked exception that Validator throws when a property value fails validation.
 */
package ftp.validate;

/**
 * バリデーション例外
 */
public class ValidateException extends Exception
{
	public ValidateException(){
		super();
	}
	
	public ValidateException(String message){
		super(message);
	}
}
