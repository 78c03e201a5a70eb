/**
 * Every method is empty, so logging calls have no effect at runtime.
 */
public class Log {
    public static int level = 15;
    public static long timers[] = new long[31];
    public static void log(String s)
    {
    }
    
    public static void logException(Exception s)
    {
    }    
    
    public static void warn(String s)
    {
    }
    
    public static void error(String s)
    {
    } 
    
    public static void logIf(boolean cond, String s)
    {
    }
}
