#version 150

// Edge-aware 3x3 blur of the indirect light with taps FilterParams.x texels apart. Taps at a
// different distance from the camera count less; pixels with little history (alpha = age, up
// to FilterParams.y) are blurred more. The age is passed through.

uniform sampler2D DepthSampler;
uniform sampler2D GiSampler;

uniform mat4 InvViewProj;
uniform vec4 FilterParams;

in vec2 texCoord;

out vec4 fragColor;

float distanceAt(vec2 uv) {
    vec4 h = InvViewProj * vec4(uv * 2.0 - 1.0, texture(DepthSampler, uv).r * 2.0 - 1.0, 1.0);
    return length(h.xyz / h.w);
}

void main() {
    vec4 center = texture(GiSampler, texCoord);
    fragColor = center;
    if (texture(DepthSampler, texCoord).r >= 1.0) return;

    float dist = distanceAt(texCoord);
    vec2 stepUv = FilterParams.x / vec2(textureSize(GiSampler, 0));
    float young = 1.0 - 0.7 * clamp(center.a / max(FilterParams.y, 1.0), 0.0, 1.0);
    vec3 sum = center.rgb;
    float weight = 1.0;
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            if (x == 0 && y == 0) continue;
            vec2 uv = texCoord + vec2(x, y) * stepUv;
            if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) continue;
            float w = (x == 0 || y == 0 ? 0.5 : 0.25) * young
                    * exp(-abs(distanceAt(uv) - dist) / (0.02 * dist + 0.05));
            sum += texture(GiSampler, uv).rgb * w;
            weight += w;
        }
    }
    fragColor = vec4(sum / weight, center.a);
}
