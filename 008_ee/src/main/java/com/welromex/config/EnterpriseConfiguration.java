package com.welromex.config;

import com.welromex.ee.parallel.MultithreadingFactory;
import com.welromex.ee.update.PendingUpdateListImpl;

import net.sf.saxon.expr.PendingUpdateList;

/**
 * Configuration of the Enterprise Edition. It holds no licence, so licensed features stay off.
 */
public class EnterpriseConfiguration extends ProfessionalConfiguration {

    private final MultithreadingFactory multithreadingFactory = new MultithreadingFactory();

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
