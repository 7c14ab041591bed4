package com.welromex.config;

import com.welromex.ee.config.TypeHierarchyEE;
import com.welromex.ee.parallel.MultithreadingFactory;
import com.welromex.ee.pattern.PatternOptimizationEE;
import com.welromex.ee.schema.PreparedSchema;
import com.welromex.ee.update.PendingUpdateListImpl;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.type.SchemaDeclaration;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Configuration of the Enterprise Edition. It holds no licence, so licensed features stay off.
 */
public class EnterpriseConfiguration extends ProfessionalConfiguration {

    private final MultithreadingFactory multithreadingFactory = new MultithreadingFactory();
    private final List<PreparedSchema> schemas = new ArrayList<>();

    /**
     * The XSLT compiler of this edition optimizes patterns as the configuration says
     */
    public EnterpriseConfiguration() {
        getDefaultXsltCompilerInfo().setPatternOptimization(new PatternOptimizationEE());
    }

    /**
     * Add a compiled schema to the schema components that this configuration holds
     */
    public void addSchema(PreparedSchema schema) {
        schemas.add(schema);
    }

    /**
     * Ask whether a schema for a namespace has been loaded
     */
    public boolean isSchemaAvailable(String targetNamespace) {
        for (PreparedSchema schema : schemas) {
            if (schema.getTargetNamespaces().contains(targetNamespace)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the global declaration of an element from the schemas loaded, or null if there is none
     */
    @Override
    public SchemaDeclaration getElementDeclaration(int fingerprint) {
        for (PreparedSchema schema : schemas) {
            SchemaDeclaration declaration = schema.getElementDeclaration(fingerprint);
            if (declaration != null) {
                return declaration;
            }
        }
        return null;
    }

    @Override
    public TypeHierarchy getTypeHierarchy() {
        return new TypeHierarchyEE(this);
    }

    @Override
    public PendingUpdateList newPendingUpdateList() {
        return new PendingUpdateListImpl();
    }

    public MultithreadingFactory getMultithreadingFactory() {
        return multithreadingFactory;
    }

    @Override
    public String getEditionCode() {
        return "EE";
    }
}
