package com.welromex.config;

import net.sf.saxon.Configuration;

/**
 * Configuration of the Professional Edition. It holds no licence, so licensed features stay off.
 */
public class ProfessionalConfiguration extends Configuration {

    @Override
    public String getEditionCode() {
        return "PE";
    }
}
