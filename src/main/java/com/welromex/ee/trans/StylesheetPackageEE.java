/*
 * Writes a compiled stylesheet package as an XML tree in an export namespace, in a form that can
 * be loaded again as xsl:package input, and registers the interactive and JS extension function
 * libraries. The public export checks the licence feature, sets the default namespace, creates a
 * single component-to-id map, runs a private recursive export that writes one package element, and
 * then closes the presenter. The recursive step writes each used package as a nested package
 * element, passing down the same id map. After the nested packages it writes the global context
 * requirement (outermost package only), schema namespaces, components, keys, accumulators, output
 * definitions, character maps, space-stripping rules and decimal formats, in that order.
 */
package com.welromex.ee.trans;

import com.welromex.ee.extfn.IxslFunctionLibrary;
import com.welromex.ee.extfn.js.JSFunctionLibrary;
import com.welromex.xslt3.instruct.Accumulator;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.sf.saxon.Configuration;
import net.sf.saxon.Version;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.instruct.ComponentCode;
import net.sf.saxon.functions.FunctionLibraryList;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.serialize.CharacterMap;
import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.DecimalFormatManager;
import net.sf.saxon.trans.DecimalSymbols;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.DateTimeValue;

public class StylesheetPackageEE extends StylesheetPackage {

    /**
     * Create a package
     */

    public StylesheetPackageEE(Configuration config) {
        super(config);
    }


    /**
     * Export the package in a form that can be re-imported by supplying it as source input to xsl:package.
     *
     * @param presenter the destination to write to
     * @throws net.sf.saxon.trans.XPathException if any failure occurs
     */
    @Override
    public void export(ExpressionPresenter presenter) throws XPathException {
        // The licence check runs before anything is written, so a call without the feature fails
        // without touching the presenter.
        if (!config.isLicensedFeature(Configuration.LicenseFeature.ENTERPRISE_XSLT)) {
            throw new XPathException("Exporting a package requires a Saxon-EE license");
        }
        presenter.setDefaultNamespace("http://ns.welromex.com/xslt/export");
        // One map serves the whole export: it is passed to every nested package, component, key
        // and accumulator export, so all of them record into the same table.
        Map<Component, Integer> componentIdMap = new HashMap<Component, Integer>();
        export(presenter, true, componentIdMap);
        presenter.close();
    }

    /**
     * topLevel is true only for the outermost call, and nested used packages get false, so the
     * namespace declarations, the dmk attribute and the global context requirement appear only on
     * the outer package element.
     */
    private void export(ExpressionPresenter presenter, boolean topLevel, Map<Component, Integer> componentIdMap) throws XPathException {
        presenter.startElement("package");
        if (topLevel) {
            presenter.namespace("fn", NamespaceConstant.FN);
            presenter.namespace("xs", NamespaceConstant.SCHEMA);
            presenter.namespace("vv", NamespaceConstant.SAXON_GENERATED_VARIABLE);
            presenter.namespace("java-type", NamespaceConstant.JAVA_TYPE);
            // The dmk attribute is written only when the configuration returns a value for this
            // licence feature; it is omitted when the value is null.
            String dmk = getConfiguration().getLicenseFeature("DMK");
            if (dmk != null) {
                presenter.emitAttribute("dmk", dmk);
            }
        }
        presenter.emitAttribute("name", getPackageName());
        // Concatenating with an empty string turns the version into its text form whatever its
        // type.
        presenter.emitAttribute("version", getVersion() + "");
        // The default mode is written only when it is set and is not the unnamed mode, so a
        // missing attribute means the unnamed mode.
        if (getDefaultMode() != null &&
                !getDefaultMode().getStructuredQName().equals(Mode.UNNAMED_MODE_NAME)) {
            presenter.emitAttribute("defaultMode", getDefaultMode().getStructuredQName());
        }
        // Boolean flags are written as "1" and left out when false; schemaAware below follows the
        // same rule.
        if (isStripsTypeAnnotations()) {
            presenter.emitAttribute("stripType", "1");
        }
        if (getPackageVersion() != null) {
            presenter.emitAttribute("packageVersion", getPackageVersion().toString());
        }
        if (isSchemaAware()) {
            presenter.emitAttribute("schemaAware", "1");
        }

        presenter.emitAttribute("saxonVersion", Version.getProductVersion());
        // The timestamp comes from the current clock, so two exports of an unchanged package
        // differ in this attribute.
        presenter.emitAttribute("timeStamp", new DateTimeValue(new GregorianCalendar(), true).getStringValue());
        // The target option is copied as it stands and is also tested in the loop below.
        presenter.emitAttribute("target", presenter.getOption("target"));
        // Export the used packages
        for (StylesheetPackage used : getUsedPackages()) {
            // With target "JS", the first used package aborts the export with SXJS0001, so a JS
            // export succeeds only for a package that uses no other package; the package start
            // element and its attributes have already been written by then.
            if ("JS".equals(presenter.getOption("target"))) {
                throw new XPathException("Multiple packages not supported in Saxon-JS", "SXJS0001");
            }
            ((StylesheetPackageEE) used).export(presenter, false, componentIdMap);
        }

        // The global context requirement is written only once, for the outermost package.
        if (topLevel && globalContextRequirement != null) {
            globalContextRequirement.export(presenter);
        }

        exportSchemaNamespaces(presenter);

        // Indexed components come first, then hidden ones, then overridden ones inside an
        // overridden wrapper element, which is written even when it has no children.
        for (Component c : getComponentIndex().values()) {
            c.export(presenter, componentIdMap);
        }

        for (Component c : hiddenComponents.values()) {
            c.export(presenter, componentIdMap);
        }

        presenter.startElement("overridden");
        for (Component c : overriddenComponents.values()) {
            c.export(presenter, componentIdMap);
        }
        presenter.endElement();

        keyManager.exportKeys(presenter, componentIdMap);

        exportAccumulators(presenter, componentIdMap);

        exportOutputProperties(presenter);

        exportCharacterMaps(presenter);

        if (stripperRules != null) {
            stripperRules.export(presenter);
        }

        exportDecimalFormats(presenter);

        presenter.endElement();
    }

    private void exportSchemaNamespaces(ExpressionPresenter presenter) {
        for (String ns : schemaIndex) {
            presenter.startElement("schema");
            presenter.emitAttribute("ns", ns);
            presenter.endElement();
        }
    }

    @Override
    protected void addIxslFunctionLibrary(FunctionLibraryList functionLibrary) {
        // Both libraries are added to the same list, the interactive one before the JS one.
        functionLibrary.addFunctionLibrary(new IxslFunctionLibrary(config));
        functionLibrary.addFunctionLibrary(new JSFunctionLibrary());
    }

    private void exportCharacterMaps(ExpressionPresenter presenter) throws XPathException {
        for (CharacterMap cm : getCharacterMapIndex()) {
            cm.export(presenter);
        }
    }

    private void exportOutputProperties(ExpressionPresenter presenter) {
        // The default output definition is always written as an unnamed output element, even when
        // it has no properties, and each named definition follows as its own output element
        // carrying a name attribute.
        presenter.startElement("output");
        exportOutputDefinition(defaultOutputProperties, presenter);
        presenter.endElement();

        for (Map.Entry<StructuredQName, Properties> namedProps : namedOutputProperties.entrySet()) {
            StructuredQName defName = namedProps.getKey();
            presenter.startElement("output");
            presenter.emitAttribute("name", defName);
            exportOutputDefinition(namedProps.getValue(), presenter);
            presenter.endElement();
        }
    }

    private void exportOutputDefinition(Properties properties, ExpressionPresenter presenter) {
        // Each property becomes a property element whose name and value are both written through
        // toString.
        for (Map.Entry<Object, Object> prop : properties.entrySet()) {
            presenter.startElement("property");
            presenter.emitAttribute("name", prop.getKey().toString());
            presenter.emitAttribute("value", prop.getValue().toString());
            presenter.endElement();
        }
    }


    private void exportDecimalFormats(ExpressionPresenter presenter) {
        DecimalFormatManager dfm = getDecimalFormatManager();
        // The default decimal format is exported with a null name, which sets it apart from the
        // named formats exported in the loop.
        dfm.getDefaultDecimalFormat().export(null, presenter);
        for (StructuredQName qn : dfm.getDecimalFormatNames()) {
            DecimalSymbols symbols = dfm.getNamedDecimalFormat(qn);
            symbols.export(qn, presenter);
        }
    }

    private void exportAccumulators(ExpressionPresenter presenter, Map<Component, Integer> componentIdMap) throws XPathException {
        // Every registered accumulator is cast to Accumulator, so the export fails with a
        // ClassCastException if the registry holds any other ComponentCode.
        for (ComponentCode acc : getAccumulatorRegistry().getAllAccumulators()) {
            ((Accumulator) acc).export(presenter, componentIdMap);
        }
    }

}
