/*
 * Base for script snippets whose subclasses supply a name and a body. toScript joins them into
 * either a named function declaration or a this.name = function assignment, and always ends the
 * result with a semicolon.
 */
package com.apkfuns.jsbridge;

abstract class JsFunction {

    protected abstract String getBody();

    public abstract String getName();

    protected boolean isFunctionDeclaration() {
        return true;
    }

    public final String toScript() {
        StringBuilder sb = new StringBuilder();
        if (isFunctionDeclaration()) {
            sb.append("function  " + getName());
        } else {
            sb.append("this." + getName() + " = function");
        }
        String script = getBody();
        // A body of (a){return a} for name f becomes this.f = function(a){return a}; in assignment
        // form.
        if (!script.trim().endsWith(";")) {
            script += ";";
        }
        sb.append(script);
        return sb.toString();
    }
}
