/*
 * Generates bytecode that turns the runtime value of a computed element constructor's name
 * expression into a FingerprintedQName left on the operand stack. A string name is trimmed and
 * split into prefix and local name. Where the expression allows it, a QNameValue instead supplies
 * the local name, URI and prefix directly. The URI comes from the QName value if one was given,
 * otherwise from the namespace expression when present, otherwise from the namespace resolver for
 * the prefix. Generated checks raise dynamic errors for an empty or badly typed name, an invalid
 * lexical QName, an undeclared prefix, and an invalid or reserved namespace.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.Callback;
import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;
import com.welromex.ee.bytecode.util.MessageTemplate;
import com.welromex.ee.bytecode.util.OnEmpty;
import org.objectweb.asm.Type;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.instruct.ComputedElement;
import net.sf.saxon.lib.StandardURIChecker;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.NameChecker;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Whitespace;

public class ComputedElementCompiler extends ElementCreatorCompiler {

	public ComputedElementCompiler() {
	}

	@Override
	protected void pushNodeName(CompilerService compiler, Expression expression) throws CannotCompileException {
		// The cast assumes this compiler is only handed ComputedElement expressions; any other
		// expression type fails here at compile time.
		ComputedElement computedElement = (ComputedElement)expression;
                Expression nameExpr = computedElement.getNameExp();
		Generator ga = compiler.getCurrentGenerator();
		GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();
                LabelInfo notNull = methodInfo.newLabel("notNullEle");
                LabelInfo notNull2 = methodInfo.newLabel("notNullEle2");
                LabelInfo notNull3 = methodInfo.newLabel("notNullEle3");
                LabelInfo uriNotNull = methodInfo.newLabel("uriNotNull");
                LabelInfo notStrInstance = methodInfo.newLabel("notStrInstance");
                LabelInfo notQNameInstance = methodInfo.newLabel("notQNameInstance");
                LabelInfo end = methodInfo.newLabel("endCompElem");
                methodInfo.newLabel("end1");
                LabelInfo done = methodInfo.newLabel("doneCompElem");
                LabelInfo test1 = methodInfo.newLabel("test1");
                LabelInfo allocLab = methodInfo.newLabel("allocLab");
                LabelInfo notEqual = methodInfo.newLabel("notEqual");
                LabelInfo notEqual2 = methodInfo.newLabel("notEqual2");
                LabelInfo XMLNSTest = methodInfo.newLabel("XMLNSTest");
                // These locals carry the name parts between the branches below.
                int localNameVar = methodInfo.allocateLocal(String.class);
                int uriVar = methodInfo.allocateLocal(String.class);
                ga.pushNull();
                ga.storeLocal(uriVar);
                int prefixVar = methodInfo.allocateLocal(String.class);
                int rawNameVar = methodInfo.allocateLocal(CharSequence.class);
                // Compiles the name to at most one item, where null stands for the empty sequence.
                // The null case is reported as an error and then jumps to the shared end label.
                compiler.compileToItem(nameExpr);
                ga.checkClass(AtomicValue.class);
                ga.dup();
                ga.ifNonNull(notNull.label());
                ga.pop();
                // The error code depends on whether the construct came from XSLT or XQuery. The
                // same choice recurs for each error below.
                String errorCode = computedElement.isXSLT() ? "XTDE0820" : "XPTY0004";
                compiler.generateDynamicError("Invalid element name (empty sequence)", errorCode, computedElement.getLocation(), false);
                ga.goTo(end);
                methodInfo.placeLabel(notNull);
                ga.dup();
                // Only StringValue names are parsed lexically; every other atomic value falls
                // through to notStrInstance.
                ga.ifNotInstance(StringValue.class, notStrInstance);
                ga.invokeInstanceMethod(AtomicValue.class, "getStringValueCS");
                // Surrounding whitespace is removed before parsing, so "  p:foo " is parsed as
                // "p:foo". The trimmed text is kept in rawNameVar for the error message.
                ga.invokeStaticMethod(Whitespace.class, "trimWhitespace", CharSequence.class);
                ga.storeLocal(rawNameVar);
                ga.loadLocal(rawNameVar);
                LabelInfo tryBegin = methodInfo.newLabel("tryBegin");
                LabelInfo tryEnd = methodInfo.newLabel("tryEnd");
                LabelInfo catchBegin = methodInfo.newLabel("catchBegin");
                // The handler covers only the getQNameParts call, so a QNameException from a
                // malformed name lands at catchBegin.
                ga.visitTryCatchBlock(tryBegin, tryEnd, catchBegin, "net/sf/saxon/om/QNameException");
                methodInfo.placeLabel(tryBegin);
                // Returns an array with the prefix at index 0 and the local name at index 1, so
                // "p:foo" gives prefix "p" and local name "foo".
                ga.invokeStaticMethod(NameChecker.class, "getQNameParts", CharSequence.class);
                methodInfo.placeLabel(tryEnd);
                // The dup keeps one array reference for each of the two loads that follow, leaving
                // the stack as it was before the name was evaluated.
                ga.dup();
                ga.push(0);
                ga.arrayLoad(Type.getType(String.class));
                ga.storeLocal(prefixVar);
                ga.push(1);
                ga.arrayLoad(Type.getType(String.class));
                ga.storeLocal(localNameVar);
                ga.goTo(test1);
                methodInfo.placeLabel(catchBegin);
                // The message embeds the trimmed raw name, for example "Invalid element name:
                // <1abc>".
                MessageTemplate invalidNameMessage = new MessageTemplate(ga, "Invalid element name: <{$1}>", rawNameVar);
                errorCode = computedElement.isXSLT() ? "XTDE0820" : "XQDY0074";
                compiler.generateParameterizedDynamicError(invalidNameMessage, errorCode, computedElement.getLocation(), false);
                methodInfo.placeLabel(notStrInstance);
                // QName values are accepted only when the expression permits a QName-valued name.
                // Otherwise every non-string atomic value is a type error.
                if (computedElement.isAllowNameAsQName()) {
                    ga.dup();
                    ga.ifNotInstance(QNameValue.class, notQNameInstance);
                    ga.checkCast(Type.getType(QNameValue.class));
                    ga.dup();
                    ga.invokeInstanceMethod(QNameValue.class, "getLocalName");
                    ga.storeLocal(localNameVar);
                    ga.dup();
                    ga.invokeInstanceMethod(QNameValue.class, "getNamespaceURI");
                    ga.invokeInstanceMethod(Object.class, "toString");
                    ga.storeLocal(uriVar);
                    ga.loadLocal(uriVar);
                    // A QName with no namespace gets "" rather than null. That makes the tests at
                    // 132 and 151 treat the URI as already known, so neither the resolver nor the
                    // namespace expression is consulted.
                    ga.ifNonNull(notNull2.label());  //branch depending on result
                    ga.push("");
                    ga.storeLocal(uriVar);
                    methodInfo.placeLabel(notNull2);
                    ga.invokeInstanceMethod(QNameValue.class, "getPrefix");
                    ga.storeLocal(prefixVar);
                    ga.loadLocal(prefixVar);
                    ga.push("xmlns");
                    ga.invokeInstanceMethod(String.class, "equals", Object.class);
                    ga.ifFalse(notEqual);  //branch depending on result
                    compiler.generateDynamicError("Computed element name has prefix xmlns", "XQDY0096", computedElement.getLocation(), false);
                    ga.goTo(end);
                    methodInfo.placeLabel(notEqual);
                    ga.goTo(test1);
                    methodInfo.placeLabel(notQNameInstance);
                    errorCode = computedElement.isXSLT() ? "XTDE0820" : "XPTY0004";
                    compiler.generateDynamicError("Computed element name has incorrect type", errorCode, computedElement.getLocation(), true);
                    ga.goTo(end);
                } else {
                    errorCode = computedElement.isXSLT() ? "XTDE0820" : "XPTY0004";
                    compiler.generateDynamicError("Computed element name has incorrect type", errorCode, computedElement.getLocation(), true);
                    ga.goTo(end);
                }
                methodInfo.placeLabel(test1);
                Expression namespace = computedElement.getNamespaceExp();
                // With no namespace expression, the prefix must be resolved against the namespaces
                // in scope at the constructor.
                if(namespace == null){
                    //namespace not supplied...
                    ga.loadLocal(uriVar);
                    ga.ifNonNull(uriNotNull.label());  //branch depending on result
                    // The resolver is embedded as a static constant. Passing true asks it to apply
                    // the default namespace when the prefix is empty.
                    allocateStatic(compiler, computedElement.getNamespaceResolver());
                    ga.loadLocal(prefixVar);
                    ga.push(true);
                    ga.invokeInstanceMethod(NamespaceResolver.class, "getURIForPrefix", String.class, boolean.class);
                    ga.dup();
                    // A null result means the prefix is not declared, which is reported using the
                    // prefix in the message.
                    ga.ifNonNull(notNull3.label()); //branch depending on result
                    ga.pop();
                    MessageTemplate undeclaredPrefixMessage = new MessageTemplate(ga, "Undeclared prefix in element name: {$1}", prefixVar);
                    errorCode = computedElement.isXSLT() ? "XTDE0830" : "XQDY0074";
                    compiler.generateParameterizedDynamicError(undeclaredPrefixMessage, errorCode, computedElement.getLocation(), false);
                    ga.goTo(end);
                    methodInfo.placeLabel(notNull3);
                    ga.invokeInstanceMethod(Object.class, "toString");
                    ga.storeLocal(uriVar);
                    methodInfo.placeLabel(uriNotNull);
                } else {
                    //namespace supplied...
                    ga.loadLocal(uriVar);
                    // A URI already taken from a QName value wins over the namespace expression,
                    // which is then not evaluated.
                    ga.ifNonNull(uriNotNull.label());  //branch depending on result
                    // A literal namespace is pushed as a constant and is not passed through the
                    // runtime URI check.
                    if(namespace instanceof StringLiteral){
                        String namespaceUri = ((StringLiteral)namespace).getStringValue();
                        ga.push(namespaceUri);
                        ga.storeLocal(uriVar);
                    } else {
                        // An empty namespace sequence yields null rather than failing; any other
                        // value is then checked with StandardURIChecker.
                        compiler.compileToPrimitive(namespace, String.class, OnEmpty.RETURN_NULL);
                        ga.storeLocal(uriVar);
                        ga.invokeStaticMethod(StandardURIChecker.class, "getInstance");
                        ga.loadLocal(uriVar);
                        ga.invokeInstanceMethod(StandardURIChecker.class, "isValidURI", CharSequence.class);
                        //check valid URI
                        ga.ifTrue(uriNotNull);
                        compiler.generateDynamicError("The value of the namespace attribute must be a valid URI", "XTDE0835", computedElement.getLocation(), false);
                        ga.goTo(end);
                    }
                    methodInfo.placeLabel(uriNotNull);
                    ga.loadLocal(uriVar);
                    ga.invokeInstanceMethod(String.class, "length");
                    ga.push(0);
                    // Mode 154 jumps when the length is nonzero. An empty URI clears the prefix,
                    // so name "p:foo" with namespace "" produces an unprefixed foo in no
                    // namespace.
                    ga.ifCmp(Type.getType(int.class), 154, notEqual2.label()); // IFNE
                    ga.push("");
                    ga.storeLocal(prefixVar);
                    methodInfo.placeLabel(notEqual2);
                    ga.loadLocal(prefixVar);
                    ga.push("xmlns");
                    ga.invokeInstanceMethod(String.class, "equals", Object.class);
                    ga.ifFalse(done);
                    //prefix equals xmlns
                    ga.push("x-xmlns");
                    ga.storeLocal(prefixVar);
                }
                methodInfo.placeLabel(done);
                //check that namespace is not the xmlns namespace
                ga.loadLocal(uriVar);
                // Both branches meet here. Creating an element in the reserved xmlns namespace is
                // always an error, whatever the prefix.
                ga.push("http://www.w3.org/2000/xmlns/");
                ga.invokeInstanceMethod(String.class, "equals", Object.class);
                ga.ifFalse(XMLNSTest);
                MessageTemplate xmlnsNamespaceMessage = new MessageTemplate(ga, "Cannot create element in namespace {$1}", uriVar);
                errorCode = computedElement.isXSLT() ? "XTDE0835" : "XQDY0096";
                compiler.generateParameterizedDynamicError(xmlnsNamespaceMessage, errorCode, computedElement.getLocation(), false);
                ga.goTo(end);
                methodInfo.placeLabel(XMLNSTest);
                //check that the xml prefix and the XML namespace occur only together
                ga.loadLocal(uriVar);
                ga.push("http://www.w3.org/XML/1998/namespace");
                ga.invokeInstanceMethod(String.class, "equals", Object.class);
                ga.loadLocal(prefixVar);
                ga.push("xml");
                ga.invokeInstanceMethod(String.class, "equals", Object.class);
                // Compares two booleans with mode 153, jumping when they are equal. Both true
                // (prefix xml in the XML namespace) or both false passes. Prefix "xml" with
                // "urn:x", or prefix "p" with the XML namespace, falls through to the throw.
                ga.ifCmp(Type.getType(boolean.class), 153, allocLab.label());  // IFEQ
                //xml prefix and XML namespace do not match, throw error
                ga.loadLocal(prefixVar);
                ga.loadLocal(uriVar);
                ga.push(computedElement.isXSLT());
                ga.push(computedElement.getSystemId());
                ga.push(computedElement.getLocation().getLineNumber());
                // The exception is built at run time from the prefix, URI, language flag, system
                // id and line number, then raised with throwException.
                ga.invokeStaticMethod(Callback.class, "makeXmlNamespaceException", String.class, String.class, boolean.class, String.class, int.class);
                ga.throwException();
                methodInfo.placeLabel(allocLab);
                // Builds the result as new FingerprintedQName(prefix, uri, localName), which
                // remains on the stack as the generated code's value.
                ga.newInstance(FingerprintedQName.class);
                ga.dup();
                ga.loadLocal(prefixVar);
                ga.loadLocal(uriVar);
                ga.invokeInstanceMethod(Object.class, "toString");
                ga.loadLocal(localNameVar);
                ga.invokeConstructor(FingerprintedQName.class, String.class, String.class, String.class);
                // Every error path jumps here, so the locals are released on all paths out of the
                // generated code.
                methodInfo.placeLabel(end);
                methodInfo.releaseLocal(localNameVar);
                methodInfo.releaseLocal(uriVar);
                methodInfo.releaseLocal(prefixVar);
	}

        /**
         * Overrides the inherited step with one that generates no code, so no namespace nodes are
         * output at this point for a computed element.
         */
        @Override
	protected void outputNamespaceNodes(CompilerService compiler, Expression expression) {
            //do nothing
	}


	@Override
	public void identifyExpression(CompilerService compiler, Expression expression, String evalMode) {
            // Tags the generated code with "ComputedElement-" followed by the evaluation mode,
            // giving each mode its own annotation.
            visitAnnotation(compiler, "ComputedElement-" + evalMode);
	}


}
