/*
 * Holds one static, reassignable SharedState reachable across the package.
 */
package com.soldanor.mqtt_client;

class SharedStateHolder {

    private SharedStateHolder() {}
    
    static SharedState state = new SharedState();
}
