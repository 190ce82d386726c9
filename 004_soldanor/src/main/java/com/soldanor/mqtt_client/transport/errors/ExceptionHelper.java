package com.soldanor.mqtt_client.transport.errors;

/**
 * Error helper; currently has no members.
 */
class ExceptionHelper {
}
