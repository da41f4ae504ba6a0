package almero.connector.filter;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the host SDK: compiles the filter language. Conditions are key = 'text',
 * key != 'text' and key ~ 'glob' ('*' any text, '?' one character), joined by and, or, not and
 * parentheses. Results are true, false or unknown (null), for a key the item has no value for or
 * that a partial filter does not judge.
 */
public final class FilterParser {
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:(\\()|(\\))|(!=|=|~)|'((?:[^']|'')*)'|([A-Za-z_][\\w.]*))");

    private final List<FilterKey> keys;
    private String text;
    private int position;

    private FilterParser(List<FilterKey> keys) {
        this.keys = keys;
    }

    public static FilterParser of(FilterKey... keys) {
        return new FilterParser(List.of(keys));
    }

    /** @throws IllegalArgumentException when the text is not a filter over this parser's keys */
    public Filter compile(String filterText) {
        text = filterText.trim();
        position = 0;
        Node root = text.isEmpty() ? (item, judged) -> true : or();
        if (position < text.length()) {
            throw new IllegalArgumentException("Unexpected text at " + position + ": " + text.substring(position));
        }
        return new Compiled(root, null);
    }

    private interface Node {
        Boolean eval(FilterItem item, Set<FilterKey> judged);
    }

    private record Compiled(Node root, Set<FilterKey> judged) implements Filter {
        @Override
        public boolean matches(FilterItem item) {
            return !Boolean.FALSE.equals(root.eval(item, judged));
        }

        @Override
        public Filter partial(FilterKey... keys) {
            return new Compiled(root, Set.of(keys));
        }
    }

    private Node or() {
        Node left = and();
        while (keyword("or")) {
            left = join(left, and(), Boolean.TRUE);
        }
        return left;
    }

    private Node and() {
        Node left = not();
        while (keyword("and")) {
            left = join(left, not(), Boolean.FALSE);
        }
        return left;
    }

    /** Joins two conditions: either one's decisive result decides, else unknown wins over its opposite. */
    private static Node join(Node left, Node right, Boolean decisive) {
        return (item, judged) -> {
            Boolean a = left.eval(item, judged), b = right.eval(item, judged);
            return decisive.equals(a) || decisive.equals(b) ? decisive : a == null || b == null ? null : !decisive;
        };
    }

    private Node not() {
        if (keyword("not")) {
            Node operand = not();
            return (item, judged) -> {
                Boolean a = operand.eval(item, judged);
                return a == null ? null : !a;
            };
        }
        if (peek(1) != null) {
            next();
            Node inner = or();
            if (next(2) == null) {
                throw new IllegalArgumentException("Missing ')' at " + position);
            }
            return inner;
        }
        return condition();
    }

    private Node condition() {
        String name = next(5);
        FilterKey key = keys.stream().filter(k -> k.name().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown filter key: " + name + " (known: "
                        + keys.stream().map(FilterKey::name).collect(Collectors.joining(", ")) + ")"));
        String operator = next(3);
        String value = next(4);
        if (operator == null || value == null) {
            throw new IllegalArgumentException("Expected an operator and a quoted text after " + name);
        }
        String expected = value.replace("''", "'");
        Pattern glob = Pattern.compile(Pattern.quote(expected).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
        return (item, judged) -> {
            String actual = item.values().get(key);
            if (actual == null || (judged != null && !judged.contains(key))) {
                return null;
            }
            switch (operator) {
                case "=": return actual.equals(expected);
                case "!=": return !actual.equals(expected);
                default: return glob.matcher(actual).matches();
            }
        };
    }

    private boolean keyword(String word) {
        String name = peek(5);
        if (name != null && name.equalsIgnoreCase(word)) {
            next();
            return true;
        }
        return false;
    }

    /** The text of group g of the next token, without taking it; null when the next token is another kind. */
    private String peek(int group) {
        Matcher matcher = TOKEN.matcher(text).region(position, text.length());
        return matcher.lookingAt() ? matcher.group(group) : null;
    }

    /** Takes the next token when it is of group g and returns its text, else null. */
    private String next(int group) {
        String token = peek(group);
        if (token != null) {
            next();
        }
        return token;
    }

    private void next() {
        Matcher matcher = TOKEN.matcher(text).region(position, text.length());
        if (!matcher.lookingAt()) {
            throw new IllegalArgumentException("Unexpected text at " + position + ": " + text.substring(position));
        }
        position = matcher.end();
    }
}
