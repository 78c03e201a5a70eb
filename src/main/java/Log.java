/**
 * Keeps a public level and a 31-entry timer array; every logging method here has an empty body, so
 * calls do nothing.
 */
public class Log {
    public static int level = 15;
    public static long timers[] = new long[31];
    public static void log(String message)
    {
    }
    
    public static void logException(Exception exception)
    {
    }    
    
    public static void warn(String message)
    {
    }
    
    public static void error(String message)
    {
    } 
    
    public static void logIf(boolean cond, String message)
    {
    }
}
