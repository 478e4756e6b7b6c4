// Stand-in for NeoForge 21.1: IPayloadHandler, written from what the mod calls.
package net.neoforged.neoforge.network.handling;

/** Runs on the receiving side once a payload has been decoded. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
