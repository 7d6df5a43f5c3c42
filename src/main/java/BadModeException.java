/**
 * Checked exception with no message, a given message, or one built from a mode number.
 */
public class BadModeException extends Exception {

  public BadModeException(){
  }

  public BadModeException(String s) { 
    super(s); 
  }

  public BadModeException(int n) { 
    super("Mode number: "+n); 
  }

  static public final String getAuthorInfo() { 
    return "Copyright S>Q>Carter 1998"; 
  }
}
