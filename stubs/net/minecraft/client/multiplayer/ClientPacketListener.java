// Stand-in for the game's connection to a server; a new object per connection.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {}
