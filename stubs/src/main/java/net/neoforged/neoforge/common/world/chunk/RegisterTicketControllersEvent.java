// Stand-in for NeoForge's RegisterTicketControllersEvent.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;

public class RegisterTicketControllersEvent extends Event {
    /**
     * Registering only sets the controller's flag here, so a second controller with the same id
     * goes through, unlike NeoForge, which throws on a repeated id.
     */
    public void register(TicketController controller) { controller.registered = true; }
}
