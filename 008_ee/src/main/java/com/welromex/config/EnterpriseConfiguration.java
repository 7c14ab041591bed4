package com.welromex.config;

import com.welromex.ee.parallel.MultithreadingFactory;

/**
 * Configuration of the Enterprise Edition. It holds no licence, so licensed features stay off.
 */
public class EnterpriseConfiguration extends ProfessionalConfiguration {

    private final MultithreadingFactory multithreadingFactory = new MultithreadingFactory();

    public MultithreadingFactory getMultithreadingFactory() {
        return multithreadingFactory;
    }

    @Override
    public String getEditionCode() {
        return "EE";
    }
}
