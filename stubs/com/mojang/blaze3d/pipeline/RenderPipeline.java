// Stand-in for the game's render pipeline: only its name, since the stand-in draws nothing.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
