// Stand-in for DataFixerUpper's MapCodec: the game serializes block types with it; nothing here reads one.
package com.mojang.serialization;

public class MapCodec<A> {}
