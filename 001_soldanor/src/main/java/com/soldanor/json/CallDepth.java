package com.soldanor.json;

import java.util.ArrayList;
import java.util.List;

import com.soldanor.mpn.json.TemplateCall;

/**
 * A text with field references: ${name} by field name, $[n] by 1-based field position.
 */
public class CallDepth {

    private final String template;

    private final List<TemplateCall> calls = new ArrayList<TemplateCall>();

    public CallDepth(String template) {
        this.template = template;
        int from = 0;
        while ((from = template.indexOf('$', from)) >= 0 && from + 1 < template.length()) {
            char open = template.charAt(from + 1);
            int close = template.indexOf(open == '{' ? '}' : ']', from + 2);
            if ((open != '{' && open != '[') || close < 0) {
                from++;
                continue;
            }
            String inner = template.substring(from + 2, close);
            if (open == '{') {
                calls.add(new TemplateCall(ItemType.Named, inner, 0, from, close + 1));
            } else if (inner.matches("[0-9]{1,9}")) {
                calls.add(new TemplateCall(ItemType.Indexed, null, Integer.parseInt(inner), from, close + 1));
            }
            from = close + 1;
        }
    }

    public List<TemplateCall> getCalls() {
        return calls;
    }

    /**
     * Puts in place of each reference the replacement of its field (replacements go by field
     * position, fields give the positions of the names); references with none stay as they are.
     */
    public String apply(List<String> fields, List<String> replacements) {
        StringBuilder out = new StringBuilder();
        int last = 0;
        for (TemplateCall call : calls) {
            int index = call.type == ItemType.Named ? fields.indexOf(call.name) : call.position - 1;
            out.append(template, last, call.start);
            if (index >= 0 && index < replacements.size() && replacements.get(index) != null) {
                out.append(replacements.get(index));
            } else {
                out.append(template, call.start, call.end);
            }
            last = call.end;
        }
        return out.append(template.substring(last)).toString();
    }

    /**
     * The template with each $[n] replaced by values[n - 1].
     */
    public static String of(String template, String[] values) {
        List<String> list = new ArrayList<String>();
        for (String value : values) {
            list.add(value);
        }
        return new CallDepth(template).apply(new ArrayList<String>(), list);
    }
}
