/* Stand-in for the Bukkit API's event handler mark: the server calls the listener methods that bear it. */
package org.bukkit.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
}
