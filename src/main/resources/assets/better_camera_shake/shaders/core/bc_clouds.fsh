#version 150

// Volumetric clouds (half size): ray march through the layer [base, base + thickness] in
// CloudParams2.y steps, stopping at the scene depth. rgb = in-scattered light, a = transmittance.

uniform sampler2D DepthSampler;
uniform sampler2D NoiseSampler;
uniform sampler2D CloudNoiseSampler;

uniform mat4 InvViewProj;
uniform vec3 CloudCamPos;
uniform vec3 LightDir;
uniform vec3 LightColor;
uniform vec3 SkyColor;
uniform vec3 HorizonColor;
uniform vec3 SunTint;
uniform vec4 CloudParams;
uniform vec4 CloudParams2;

in vec2 texCoord;

out vec4 fragColor;

// 64^3 cloud noise: slices are 66x66 tiles (1-texel wrapped border) in an 8x8 grid.
vec4 cloudNoise(vec3 q) {
    q = mod(q, 64.0);
    float z = q.z - 0.5;
    float z0 = floor(z);
    int s0 = int(mod(z0, 64.0));
    int s1 = (s0 + 1) & 63;
    vec2 a = (vec2(s0 & 7, s0 >> 3) * 66.0 + 1.0 + q.xy) / 528.0;
    vec2 b = (vec2(s1 & 7, s1 >> 3) * 66.0 + 1.0 + q.xy) / 528.0;
    return mix(texture(CloudNoiseSampler, a), texture(CloudNoiseSampler, b), z - z0);
}

// Density at a cloud-field point (x, world y, z): base shape under a height profile, cut by
// coverage, edges eroded by the finer detail noise when detail is set.
float cloudDensity(vec3 q, bool detail) {
    float h = (q.y - CloudParams.x) / CloudParams.y;
    if (h <= 0.0 || h >= 1.0) return 0.0;
    vec3 nq = vec3(q.x, q.z, q.y);
    float base = clamp((cloudNoise(nq / 24.0).r - 0.55) / 0.35, 0.0, 1.0);
    float shape = base * smoothstep(0.0, 0.15, h) * (1.0 - smoothstep(0.5, 1.0, h));
    float cov = CloudParams.z;
    float d = clamp((shape - (1.0 - cov)) / max(cov, 0.05), 0.0, 1.0);
    if (detail && d > 0.0) {
        float erode = cloudNoise(nq / 6.0 + CloudParams2.x * 0.02).g;
        d = clamp(d - (1.0 - erode) * 0.35 * (1.0 - d), 0.0, 1.0);
    }
    return d * CloudParams.w;
}

void main() {
    float depth = texture(DepthSampler, texCoord).r;
    vec4 h = InvViewProj * vec4(texCoord * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    vec3 p = h.xyz / h.w;
    float tScene = depth >= 1.0 ? 1e9 : length(p);
    vec3 d = normalize(p);

    float lo = CloudParams.x, hi = CloudParams.x + CloudParams.y, y = CloudCamPos.y;
    float t0 = 0.0, t1 = 1e9;
    if (abs(d.y) > 1e-4) {
        float ta = (lo - y) / d.y, tb = (hi - y) / d.y;
        t0 = max(min(ta, tb), 0.0);
        t1 = max(ta, tb);
    } else if (y < lo || y > hi) {
        t1 = -1.0;
    }
    t1 = min(min(t1, tScene), t0 + 4000.0);
    fragColor = vec4(0.0, 0.0, 0.0, 1.0);
    if (t1 <= t0 || t0 > 30000.0) return;

    int steps = int(clamp(CloudParams2.y, 4.0, 128.0));
    float dt = (t1 - t0) / float(steps);
    ivec2 cell = (ivec2(gl_FragCoord.xy) + ivec2(CloudParams2.w * 37.0, CloudParams2.w * 17.0)) & 255;
    float jitter = texelFetch(NoiseSampler, cell, 0).r;

    float phase = 0.55 + 0.9 * pow(max(dot(d, LightDir), 0.0), 6.0);
    vec3 sun = LightColor * SunTint * phase;
    vec3 ambient = mix(HorizonColor, SkyColor, 0.5) * 0.7;
    float dark = 1.0 - 0.5 * CloudParams2.z;
    float trans = 1.0;
    vec3 light = vec3(0.0);
    for (int i = 0; i < 128; i++) {
        if (i >= steps || trans < 0.02) break;
        vec3 q = CloudCamPos + d * (t0 + (float(i) + jitter) * dt);
        float den = cloudDensity(q, true);
        if (den <= 0.0) continue;
        // Light reaching the sample: two density taps toward the light.
        float toLight = cloudDensity(q + LightDir * CloudParams.y * 0.1, false)
                + cloudDensity(q + LightDir * CloudParams.y * 0.3, false);
        float lit = exp(-toLight * CloudParams.y * 0.006);
        float height = (q.y - lo) / CloudParams.y;
        vec3 c = (sun * lit + ambient * (0.5 + 0.5 * height)) * dark;
        float a = 1.0 - exp(-den * dt * 0.05);
        light += trans * a * c;
        trans *= 1.0 - a;
    }
    // Far clouds fade out toward the horizon.
    float fade = 1.0 - smoothstep(8000.0, 30000.0, t0);
    fragColor = vec4(light * fade, mix(1.0, trans, fade));
}
