#version 150

// Per scene pixel: R = block shadow (1 lit .. 0 shadowed) from a voxel march toward the light,
// G = cloud shadow (transmittance of the cloud layer along the light ray).

uniform sampler2D DepthSampler;
uniform sampler2D VoxelSampler;
uniform sampler2D MaterialSampler;
uniform sampler2D MaterialTableSampler;
uniform sampler2D NoiseSampler;
uniform sampler2D CloudNoiseSampler;

uniform mat4 InvViewProj;
uniform ivec2 TargetSize;
uniform vec3 CamGridPos;
uniform vec3 GridOriginMod;
uniform vec3 CloudCamPos;
uniform vec3 LightDir;
uniform vec4 CloudParams;
uniform vec4 CloudParams2;
uniform vec4 ShadowParams;

in vec2 texCoord;

out vec4 fragColor;

vec3 viewPos(vec2 uv) {
    vec4 h = InvViewProj * vec4(uv * 2.0 - 1.0, texture(DepthSampler, uv).r * 2.0 - 1.0, 1.0);
    return h.xyz / h.w;
}

// Surface normal from the neighbour on the side with the smaller depth step.
vec3 normalAt(vec2 uv, vec3 p) {
    vec2 px = 1.0 / vec2(TargetSize);
    vec3 r = viewPos(uv + vec2(px.x, 0.0)) - p, l = p - viewPos(uv - vec2(px.x, 0.0));
    vec3 u = viewPos(uv + vec2(0.0, px.y)) - p, d = p - viewPos(uv - vec2(0.0, px.y));
    vec3 n = normalize(cross(dot(r, r) < dot(l, l) ? r : l, dot(u, u) < dot(d, d) ? u : d));
    return dot(n, p) > 0.0 ? -n : n;
}

ivec2 atlas(ivec3 c) {
    ivec3 m = (c + ivec3(GridOriginMod + 0.5)) & ivec3(255, 127, 255);
    return ivec2((m.y & 15) * 256 + m.x, (m.y >> 4) * 256 + m.z);
}

bool inGrid(ivec3 c) {
    return all(greaterThanEqual(c, ivec3(0))) && all(lessThan(c, ivec3(256, 128, 256)));
}

// Whether the ray meets the solid part of cell c between t0 and t1: full cells always,
// partial cells through the boxes of their material.
bool cellHit(vec3 o, vec3 inv, ivec3 c, vec4 v, float t0, float t1) {
    int shape = int(v.a * 255.0 + 0.5);
    if (shape == 184 || shape < 128) return true;
    vec2 mg = texelFetch(MaterialSampler, atlas(c), 0).rg;
    int id = int(mg.r * 255.0 + 0.5) + int(mg.g * 255.0 + 0.5) * 256;
    ivec2 row = ivec2((id & 15) * 32, id >> 4);
    int count = int(texelFetch(MaterialTableSampler, row + ivec2(2, 0), 0).r * 255.0 + 0.5);
    for (int k = 0; k < 8; k++) {
        if (k >= count) break;
        vec3 lo = vec3(c) + texelFetch(MaterialTableSampler, row + ivec2(3 + 2 * k, 0), 0).rgb * (255.0 / 240.0);
        vec3 hi = vec3(c) + texelFetch(MaterialTableSampler, row + ivec2(4 + 2 * k, 0), 0).rgb * (255.0 / 240.0);
        vec3 ta = (lo - o) * inv, tb = (hi - o) * inv;
        vec3 tn = min(ta, tb), tf = max(ta, tb);
        if (max(max(max(tn.x, tn.y), tn.z), t0) <= min(min(min(tf.x, tf.y), tf.z), t1)) return true;
    }
    return false;
}

// Transmittance along the ray: each solid cell passed lets 1 - opacity through.
float voxelShadow(vec3 o, vec3 d, float maxT) {
    // A zero component becomes a tiny positive one, so its boundary lies far ahead, not behind.
    d = mix(d, vec3(1e-6), lessThan(abs(d), vec3(1e-6)));
    vec3 inv = 1.0 / d;
    bvec3 up = greaterThan(d, vec3(0.0));
    ivec3 st = ivec3(up) * 2 - 1;
    ivec3 c = ivec3(floor(o));
    vec3 tMax = (vec3(c) + vec3(up) - o) * inv;
    vec3 tDelta = abs(inv);
    float t = 0.0, trans = 1.0;
    for (int i = 0; i < 96; i++) {
        if (t > maxT || !inGrid(c)) break;
        float tNext = min(tMax.x, min(tMax.y, tMax.z));
        vec4 v = texelFetch(VoxelSampler, atlas(c), 0);
        if (v.r > 0.0 && cellHit(o, inv, c, v, t, tNext)) {
            trans *= 1.0 - v.r;
            if (trans < 0.01) return 0.0;
        }
        if (tMax.x <= tNext) { c.x += st.x; tMax.x += tDelta.x; }
        else if (tMax.y <= tNext) { c.y += st.y; tMax.y += tDelta.y; }
        else { c.z += st.z; tMax.z += tDelta.z; }
        t = tNext;
    }
    return trans;
}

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

// Cloud density at a cloud-field point (x, world y, z); the shape only, no detail erosion.
float cloudDensity(vec3 q) {
    float h = (q.y - CloudParams.x) / CloudParams.y;
    if (h <= 0.0 || h >= 1.0) return 0.0;
    float base = clamp((cloudNoise(vec3(q.x, q.z, q.y) / 24.0).r - 0.55) / 0.35, 0.0, 1.0);
    float shape = base * smoothstep(0.0, 0.15, h) * (1.0 - smoothstep(0.5, 1.0, h));
    float cov = CloudParams.z;
    return clamp((shape - (1.0 - cov)) / max(cov, 0.05), 0.0, 1.0) * CloudParams.w;
}

void main() {
    float depth = texture(DepthSampler, texCoord).r;
    if (depth >= 1.0) {
        fragColor = vec4(1.0);
        return;
    }
    vec3 p = viewPos(texCoord);
    float dist = length(p);

    float vis = 1.0;
    if (ShadowParams.z > 0.5 && dist < ShadowParams.x) {
        vec3 n = normalAt(texCoord, p);
        // Soft shadows: the light direction wanders inside a small cone, per pixel and frame.
        ivec2 cell = (ivec2(gl_FragCoord.xy) + ivec2(CloudParams2.w * 37.0, CloudParams2.w * 17.0)) & 255;
        vec3 jitter = texelFetch(NoiseSampler, cell, 0).rgb * 2.0 - 1.0;
        vec3 l = normalize(LightDir + jitter * ShadowParams.y);
        if (dot(n, l) <= 0.0) {
            vis = 0.0;
        } else {
            vec3 o = p + CamGridPos + n * (0.02 + 0.002 * dist);
            vis = voxelShadow(o, l, ShadowParams.x);
        }
        vis = mix(vis, 1.0, smoothstep(ShadowParams.x * 0.85, ShadowParams.x, dist));
    }

    float cloudVis = 1.0;
    if (ShadowParams.w > 0.5 && LightDir.y > 0.02) {
        vec3 q = p + CloudCamPos;
        float sum = 0.0;
        for (int i = 0; i < 3; i++) {
            float y = CloudParams.x + CloudParams.y * (0.2 + 0.3 * float(i));
            if (y > q.y) sum += cloudDensity(q + LightDir * ((y - q.y) / LightDir.y));
        }
        cloudVis = exp(-sum * 2.5);
    }
    fragColor = vec4(vis, cloudVis, 0.0, 1.0);
}
