#version 150

// Barrel distortion: a pixel at normalised radius r (0 centre, 1 screen corner, measured with
// the aspect ratio so the lens stays round) shows the image at radius r * (1 + k r^2) / (1 + k).
// The factor is at most 1, so every sample lies inside the image and no border shows; the
// corners stay in place and the centre is magnified by 1 + k.

uniform sampler2D DiffuseSampler;
uniform vec2 OutSize;
uniform float Strength;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float k = max(Strength, 0.0);
    vec2 p = texCoord * 2.0 - 1.0;
    vec2 aspect = vec2(OutSize.x / OutSize.y, 1.0);
    vec2 q = p * aspect;
    float r2 = dot(q, q) / dot(aspect, aspect);
    vec2 source = p * (1.0 + k * r2) / (1.0 + k);
    fragColor = vec4(texture(DiffuseSampler, source * 0.5 + 0.5).rgb, 1.0);
}
