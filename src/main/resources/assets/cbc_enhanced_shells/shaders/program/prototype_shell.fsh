#version 150

// Placeholder: passes the image through unchanged until the detonation effects are drawn here.
uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
