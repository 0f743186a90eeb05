// Stand-in for the casting SDK's com.castsdk.service.command.ServiceCommandError, which can't be
// had here: why a TV refused a command.
package com.castsdk.service.command;

import java.io.Serializable;

public class ServiceCommandError implements Serializable {
    private final String message;

    public ServiceCommandError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
