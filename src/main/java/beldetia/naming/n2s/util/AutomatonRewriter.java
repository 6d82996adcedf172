package beldetia.naming.n2s.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rewrites text with a set of pattern and replacement pairs kept in a trie.
 */
public class AutomatonRewriter {
    private static class Node {
        final Map<Character, Node> next = new HashMap<Character, Node>();
        String replacement;
    }

    private final Node root = new Node();

    /** The rules come flat: pattern, replacement, pattern, replacement, ... */
    public AutomatonRewriter(List<String> rules) {
        // A trailing pattern that has no replacement is ignored. If a pattern is repeated, its
        // last replacement wins.
        for (int i = 0; i + 1 < rules.size(); i += 2) {
            Node n = root;
            for (char ch : rules.get(i).toCharArray())
                n = n.next.computeIfAbsent(ch, c -> new Node());
            n.replacement = rules.get(i + 1);
        }
    }

    /**
     * At each position replaces the longest matching pattern and continues after it; characters
     * where no pattern matches are copied. Returns the same instance when nothing was replaced.
     */
    public String rewrite(String name) {
        StringBuilder sb = new StringBuilder();
        boolean changed = false;
        int i = 0;
        while (i < name.length()) {
            Node n = root;
            String replacement = null;
            int end = i;
            // The trie walk stops at the first character with no edge. It remembers the end of the
            // last complete pattern, which gives the longest match. With "a" to "x" and "ab" to
            // "y", "abc" becomes "yc" and "ac" becomes "xc".
            for (int j = i; j < name.length() && (n = n.next.get(name.charAt(j))) != null; ++j) {
                if (n.replacement != null) {
                    replacement = n.replacement;
                    end = j + 1;
                }
            }
            if (replacement != null) {
                sb.append(replacement);
                changed = true;
                i = end;
            } else {
                sb.append(name.charAt(i++));
            }
        }
        // Returning the same instance lets callers detect "unchanged" with ==.
        return changed ? sb.toString() : name;
    }
}
