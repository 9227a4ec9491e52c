#version 150

// Temporal accumulation of the indirect light (half size, float). The history is reprojected
// and kept when the previous depth there matches; alpha holds the number of accumulated frames,
// capped at TemporalParams.y, and the new sample weighs 1 / age.

uniform sampler2D GiRawSampler;
uniform sampler2D GiHistSampler;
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
    vec3 raw = texture(GiRawSampler, texCoord).rgb;
    fragColor = vec4(raw, 1.0);
    float depth = texture(DepthSampler, texCoord).r;
    if (TemporalParams.x < 0.5 || depth >= 1.0) return;

    vec3 p = unproject(InvViewProj, texCoord, depth);
    vec3 prevP = p + CameraDelta;
    vec4 clip = PrevViewProj * vec4(prevP, 1.0);
    if (clip.w <= 0.0) return;
    vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
    if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) return;

    vec3 seen = unproject(PrevInvViewProj, uv, texture(PrevDepthSampler, uv).r);
    if (distance(seen, prevP) > 0.05 + 0.02 * length(p)) return;
    vec4 hist = texture(GiHistSampler, uv);
    float age = clamp(hist.a + 1.0, 1.0, max(TemporalParams.y, 1.0));
    fragColor = vec4(mix(hist.rgb, raw, 1.0 / age), age);
}
