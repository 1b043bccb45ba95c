/*
 * Wraps a state string; TOKEN_FAILURE is the only named state defined here.
 */
package com.galrolor.agriculture.entity

class LoginEvent(val state: String) {
    companion object {
        const val TOKEN_FAILURE = "token_failure"
    }
}
