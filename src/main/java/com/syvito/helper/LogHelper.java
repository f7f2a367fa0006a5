package com.syvito.helper;

/**
 * Logging to System.err. "who" may be null, a Class or an instance; it is printed as its class
 * name. The (boolean, ...) forms print only when the flag is true.
 */
public class LogHelper {

    public static void debug(boolean _on, Object _who, Object... _args) {
        if (_on) {
            _print("DEBUG", _who, _args);
        }
    }

    public static void debug(Object _who, String _message) {
        _print("DEBUG", _who, new Object[] { _message });
    }

    public static void error(boolean _on, Object _who, Object... _args) {
        if (_on) {
            _print("ERROR", _who, _args);
        }
    }

    public static void error(Object _who, String _message) {
        _print("ERROR", _who, new Object[] { _message });
    }

    public static void error(Object _who, String _message, Throwable _x) {
        _print("ERROR", _who, new Object[] { _message, _x });
        // A null throwable only prints "null" after the message.
        if (_x != null) {
            _x.printStackTrace();
        }
    }

    public static void info(Object _who, String _message) {
        _print("INFO", _who, new Object[] { _message });
    }

    /**
     * A separator line, to find a spot in the log.
     */
    public static void marker(boolean _on) {
        if (_on) {
            System.err.println("----------------------------------------------------------------");
        }
    }

    /**
     * Like debug, followed by the current stack trace.
     */
    public static void stacktrace(boolean _on, Object _who, Object... _args) {
        if (_on) {
            _print("STACK", _who, _args);
            // The trace starts at this line, showing the caller's path.
            new Throwable().printStackTrace();
        }
    }

    private static void _print(String _level, Object _who, Object[] _args) {
        StringBuilder sb = new StringBuilder();
        sb.append(_level).append(' ').append(_name(_who)).append(':');
        if (_args != null) {
            for (Object arg : _args) {
                // Null arguments print as "null". A Throwable prints only its toString, without a
                // stack trace.
                sb.append(' ').append(arg);
            }
        }
        System.err.println(sb.toString());
    }

    private static String _name(Object _who) {
        if (_who == null) {
            return "-";
        }
        Class<?> c = (_who instanceof Class) ? (Class<?>) _who : _who.getClass();
        String name = c.getName();
        // lastIndexOf gives -1 without a dot, so the whole name is kept. Nested classes print as
        // Outer$Inner.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
