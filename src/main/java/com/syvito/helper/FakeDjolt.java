/*
 * Turns a template file into text. renderFile checks that the path is a file and loads it, then
 * _render walks the {{ }} and {% %} tags in order. Literal text and variables are copied only
 * while every enclosing if-branch is shown, and a stack of Frame objects tracks that. Variables
 * and if-conditions both resolve dotted paths through nested Maps with _lookup; _isTrue decides a
 * condition.
 */
package com.syvito.helper;

import com.syvito.common.DABIO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders the bundle's .djolt templates, a small part of the Django template language:
 *   {{ item.title }}          the value at that dotted path in the nested Maps, HTML-escaped
 *   {{ item.content|safe }}   the same, not escaped
 *   {% if item.phone %}...{% else %}...{% endif %}   (may be nested)
 * A missing value prints as nothing and counts as false.
 */
public class FakeDjolt {

    /**
     * Group 1 holds the inside of {{ }} and group 2 the inside of {% %}. The reluctant .*? stops
     * at the first closing braces, and DOTALL lets a tag span lines.
     */
    private static final Pattern TOKEN = Pattern.compile("\\{\\{(.*?)\\}\\}|\\{%(.*?)%\\}", Pattern.DOTALL);

    public FakeDjolt() {
    }

    /**
     * @return the rendered text, or null when the template file is missing or unreadable
     */
    public String renderFile(String _path, Map<String, Object> _context) {
        // A null from the loader also yields null, so callers get null for any file that cannot be
        // rendered.
        if (_path == null || !new File(_path).isFile()) {
            LogHelper.error(true, this, "renderFile", "no template", "path=", _path);
            return null;
        }
        String template = DABIO.loadStringFromFile(_path);
        if (template == null) {
            return null;
        }
        return _render(template, _context);
    }

    /**
     * One frame per open {% if %}: whether its enclosing part is shown, its condition, and whether
     * the {% else %} has been passed.
     */
    private static class Frame {
        boolean outer;
        boolean condition;
        boolean inElse;

        boolean shown() {
            // Example: outer true and condition false give false before the else and true after
            // it. With outer false, both branches stay hidden.
            return outer && (inElse ? !condition : condition);
        }
    }

    private String _render(String _template, Map<String, Object> _context) {
        StringBuilder out = new StringBuilder();
        List<Frame> frames = new ArrayList<Frame>();
        // Whether the innermost open branch is shown. The text between tags is appended only while
        // this holds.
        boolean shown = true;
        Matcher m = TOKEN.matcher(_template);
        int last = 0;
        while (m.find()) {
            if (shown) {
                out.append(_template, last, m.start());
            }
            // last moves past hidden tags too, so hidden text is dropped, not carried over.
            last = m.end();
            if (m.group(1) != null) {
                if (shown) {
                    out.append(_variable(m.group(1).trim(), _context));
                }
                continue;
            }
            // Only the word after "if" is looked up. An if with no word gets a false condition.
            String[] words = m.group(2).trim().split("\\s+");
            if (words[0].equals("if")) {
                Frame frame = new Frame();
                frame.outer = shown;
                frame.condition = words.length > 1 && _isTrue(_lookup(words[1], _context));
                frames.add(frame);
            } else if (words[0].equals("else") && !frames.isEmpty()) {
                frames.get(frames.size() - 1).inElse = true;
            } else if (words[0].equals("endif") && !frames.isEmpty()) {
                frames.remove(frames.size() - 1);
            } else {
                LogHelper.error(true, this, "unsupported tag", m.group(0));
            }
            // Recomputed after every tag. Because a Frame keeps the shown state at its if, an if
            // nested in a hidden branch stays hidden.
            shown = frames.isEmpty() || frames.get(frames.size() - 1).shown();
        }
        // An if left unclosed keeps its state to the end, so the tail may be dropped.
        if (shown) {
            out.append(_template, last, _template.length());
        }
        return out.toString();
    }

    private String _variable(String _expression, Map<String, Object> _context) {
        // Filters follow "|". Any "safe" among them returns the raw text; all other filters are
        // ignored and the text is escaped.
        String[] parts = _expression.split("\\|");
        Object value = _lookup(parts[0].trim(), _context);
        String text = (value == null) ? "" : value.toString();
        for (int pi = 1; pi < parts.length; pi++) {
            if (parts[pi].trim().equals("safe")) {
                return text;
            }
        }
        return StringHelper.u2h(text);
    }

    private Object _lookup(String _path, Map<String, Object> _context) {
        Object o = _context;
        // Each dotted key goes one Map deeper. Reaching a non-Map part-way, as with "item.title.x"
        // when title is a String, gives null.
        for (String key : _path.split("\\.")) {
            if (!(o instanceof Map)) {
                return null;
            }
            o = ((Map<?, ?>) o).get(key);
        }
        return o;
    }

    private boolean _isTrue(Object _value) {
        if (_value == null) {
            return false;
        }
        if (_value instanceof Boolean) {
            return ((Boolean) _value).booleanValue();
        }
        if (_value instanceof Number) {
            return ((Number) _value).doubleValue() != 0.0;
        }
        if (_value instanceof Collection) {
            return !((Collection<?>) _value).isEmpty();
        }
        if (_value instanceof Map) {
            return !((Map<?, ?>) _value).isEmpty();
        }
        // The last rule covers Strings. Only length counts, so "0" and "false" as text are true.
        return _value.toString().length() > 0;
    }
}
