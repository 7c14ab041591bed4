package com.welromex.config;

/**
 * Configuration of the Enterprise Edition. It holds no licence, so licensed features stay off.
 */
public class EnterpriseConfiguration extends ProfessionalConfiguration {

    @Override
    public String getEditionCode() {
        return "EE";
    }
}
