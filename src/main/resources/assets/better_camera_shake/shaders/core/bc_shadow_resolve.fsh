#version 150

// Temporal shadow resolve: the previous frame's result is reprojected and blended in by
// TemporalParams.y, unless the depth found there belongs to another surface.

uniform sampler2D ShadowRawSampler;
uniform sampler2D ShadowHistSampler;
uniform sampler2D DepthSampler;
uniform sampler2D PrevDepthSampler;

uniform mat4 InvViewProj;
uniform mat4 PrevViewProj;
uniform mat4 PrevInvViewProj;
uniform vec3 CameraDelta;
uniform vec4 TemporalParams;

in vec2 texCoord;

out vec4 fragColor;

vec3 unproject(mat4 inv, vec2 uv, float depth) {
    vec4 h = inv * vec4(uv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    return h.xyz / h.w;
}

void main() {
    vec4 raw = texture(ShadowRawSampler, texCoord);
    fragColor = raw;
    float depth = texture(DepthSampler, texCoord).r;
    if (TemporalParams.x < 0.5 || depth >= 1.0) return;

    // Camera-relative position in the previous frame.
    vec3 p = unproject(InvViewProj, texCoord, depth);
    vec3 prevP = p + CameraDelta;
    vec4 clip = PrevViewProj * vec4(prevP, 1.0);
    if (clip.w <= 0.0) return;
    vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
    if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) return;

    vec3 seen = unproject(PrevInvViewProj, uv, texture(PrevDepthSampler, uv).r);
    if (distance(seen, prevP) > 0.05 + 0.02 * length(p)) return;
    fragColor = mix(raw, texture(ShadowHistSampler, uv), TemporalParams.y);
}
