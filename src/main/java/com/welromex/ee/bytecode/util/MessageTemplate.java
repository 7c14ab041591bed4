package com.welromex.ee.bytecode.util;

/**
 * An error message whose placeholders {$1}, {$2}, ... are filled at run time with the values of
 * locals of the compiled method
 */
public class MessageTemplate {

    private final Generator generator;
    private final String template;
    private final int[] locals;

    public MessageTemplate(Generator generator, String template, int... locals) {
        this.generator = generator;
        this.template = template;
        this.locals = locals;
    }

    /**
     * Generate code that leaves the message, a String, on the stack
     */
    void generateMessage() {
        generator.newInstance(StringBuilder.class);
        generator.dup();
        generator.invokeConstructor(StringBuilder.class);
        int start = 0;
        for (int i = template.indexOf("{$"); i >= 0; i = template.indexOf("{$", start)) {
            int close = template.indexOf('}', i);
            appendText(template.substring(start, i));
            generator.loadLocal(locals[Integer.parseInt(template.substring(i + 2, close)) - 1]);
            generator.invokeStaticMethod(String.class, "valueOf", Object.class);
            generator.invokeInstanceMethod(StringBuilder.class, "append", String.class);
            start = close + 1;
        }
        appendText(template.substring(start));
        generator.invokeInstanceMethod(StringBuilder.class, "toString");
    }

    private void appendText(String text) {
        generator.push(text);
        generator.invokeInstanceMethod(StringBuilder.class, "append", String.class);
    }
}
