#version 150

// One-bounce indirect light (half size): RtParams2.x cosine-weighted rays per pixel through the
// voxel grid. A hit returns albedo x (sun if unshadowed + sky light + block light) + emission,
// a miss returns the sky, dimmed by the sky light where the ray ended.

uniform sampler2D DepthSampler;
uniform sampler2D SceneSampler;
uniform sampler2D VoxelSampler;
uniform sampler2D MaterialSampler;
uniform sampler2D MaterialTableSampler;

uniform mat4 InvViewProj;
uniform mat4 ViewProj;
uniform ivec2 TargetSize;
uniform vec3 CamGridPos;
uniform vec3 GridOriginMod;
uniform vec3 LightDir;
uniform vec4 CloudParams2;
uniform vec3 SunLight;
uniform vec3 SkyZenith;
uniform vec3 SkyHorizon;
uniform vec3 BlockLightColor;
uniform vec4 RtParams2;

in vec2 texCoord;

out vec4 fragColor;

vec3 viewPos(vec2 uv) {
    vec4 h = InvViewProj * vec4(uv * 2.0 - 1.0, texture(DepthSampler, uv).r * 2.0 - 1.0, 1.0);
    return h.xyz / h.w;
}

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

vec4 voxel(ivec3 c) {
    return inGrid(c) ? texelFetch(VoxelSampler, atlas(c), 0) : vec4(0.0, 1.0, 0.0, 0.0);
}

// First texel of the cell's material in the material table.
ivec2 materialRow(ivec3 c) {
    vec2 mg = texelFetch(MaterialSampler, atlas(c), 0).rg;
    int id = int(mg.r * 255.0 + 0.5) + int(mg.g * 255.0 + 0.5) * 256;
    return ivec2((id & 15) * 32, id >> 4);
}

// Entry distance into the solid part of cell c within [t0, t1] (-1 if none) and its normal.
float cellHit(vec3 o, vec3 d, vec3 inv, ivec3 c, vec4 v, float t0, float t1, vec3 entryN, out vec3 n) {
    n = entryN;
    int shape = int(v.a * 255.0 + 0.5);
    if (shape == 184 || shape < 128) return t0;
    ivec2 row = materialRow(c);
    int count = int(texelFetch(MaterialTableSampler, row + ivec2(2, 0), 0).r * 255.0 + 0.5);
    float best = -1.0;
    for (int k = 0; k < 8; k++) {
        if (k >= count) break;
        vec3 lo = vec3(c) + texelFetch(MaterialTableSampler, row + ivec2(3 + 2 * k, 0), 0).rgb * (255.0 / 240.0);
        vec3 hi = vec3(c) + texelFetch(MaterialTableSampler, row + ivec2(4 + 2 * k, 0), 0).rgb * (255.0 / 240.0);
        vec3 ta = (lo - o) * inv, tb = (hi - o) * inv;
        vec3 tn = min(ta, tb), tf = max(ta, tb);
        float enter = max(max(tn.x, tn.y), tn.z);
        float t = max(enter, t0);
        if (t <= min(min(min(tf.x, tf.y), tf.z), t1) && (best < 0.0 || t < best)) {
            best = t;
            n = enter < t0 ? entryN
                    : enter == tn.x ? vec3(-sign(d.x), 0.0, 0.0)
                    : enter == tn.y ? vec3(0.0, -sign(d.y), 0.0) : vec3(0.0, 0.0, -sign(d.z));
        }
    }
    return best;
}

// DDA through the grid; stops at the first cell of opacity >= 0.5 whose shape the ray meets.
// air is the last cell passed before the hit (or the last one visited).
bool trace(vec3 o, vec3 d, int steps, out float tHit, out ivec3 cell, out ivec3 air, out vec3 n) {
    // A zero component becomes a tiny positive one, so its boundary lies far ahead, not behind.
    d = mix(d, vec3(1e-6), lessThan(abs(d), vec3(1e-6)));
    vec3 inv = 1.0 / d;
    bvec3 up = greaterThan(d, vec3(0.0));
    ivec3 st = ivec3(up) * 2 - 1;
    cell = ivec3(floor(o));
    air = cell;
    n = -d;
    tHit = 0.0;
    vec3 tMax = (vec3(cell) + vec3(up) - o) * inv;
    vec3 tDelta = abs(inv);
    vec3 entryN = -d;
    float t = 0.0;
    for (int i = 0; i < 48; i++) {
        if (i >= steps || !inGrid(cell)) return false;
        float tNext = min(tMax.x, min(tMax.y, tMax.z));
        vec4 v = texelFetch(VoxelSampler, atlas(cell), 0);
        if (v.r >= 0.5) {
            tHit = cellHit(o, d, inv, cell, v, t, tNext, entryN, n);
            if (tHit >= 0.0) return true;
        }
        air = cell;
        if (tMax.x <= tNext) { cell.x += st.x; tMax.x += tDelta.x; entryN = vec3(-st.x, 0.0, 0.0); }
        else if (tMax.y <= tNext) { cell.y += st.y; tMax.y += tDelta.y; entryN = vec3(0.0, -st.y, 0.0); }
        else { cell.z += st.z; tMax.z += tDelta.z; entryN = vec3(0.0, 0.0, -st.z); }
        t = tNext;
    }
    return false;
}

float hash(uvec3 v) {
    uint h = v.x * 1664525u + v.y * 1013904223u + v.z * 747796405u;
    h ^= h >> 16u;
    h *= 2246822519u;
    h ^= h >> 13u;
    h *= 3266489917u;
    h ^= h >> 16u;
    return float(h) * (1.0 / 4294967296.0);
}

vec3 skyRadiance(vec3 d) {
    return mix(SkyHorizon, SkyZenith, sqrt(max(d.y, 0.0)));
}

void main() {
    float depth = texture(DepthSampler, texCoord).r;
    int rays = min(int(RtParams2.x + 0.5), 4);
    if (depth >= 1.0 || rays <= 0) {
        fragColor = vec4(0.0, 0.0, 0.0, 1.0);
        return;
    }
    vec3 p = viewPos(texCoord);
    vec3 n = normalAt(texCoord, p);
    vec3 o = p + CamGridPos + n * (0.02 + 0.002 * length(p));
    vec3 t1 = normalize(cross(abs(n.y) < 0.9 ? vec3(0.0, 1.0, 0.0) : vec3(1.0, 0.0, 0.0), n));
    vec3 t2 = cross(n, t1);
    uint frame = uint(CloudParams2.w);

    vec3 sum = vec3(0.0);
    for (int r = 0; r < 4; r++) {
        if (r >= rays) break;
        uvec3 seed = uvec3(uvec2(gl_FragCoord.xy), frame * 8u + uint(r) * 2u);
        float u1 = hash(seed), u2 = hash(seed + uvec3(0u, 0u, 1u));
        float radius = sqrt(u1), phi = 6.2831853 * u2;
        vec3 d = normalize(t1 * (radius * cos(phi)) + t2 * (radius * sin(phi)) + n * sqrt(1.0 - u1));

        float tHit;
        ivec3 cell, air;
        vec3 hn;
        if (!trace(o, d, 48, tHit, cell, air, hn)) {
            float sky = voxel(air).g;
            sum += skyRadiance(d) * sky * sky;
            continue;
        }
        vec3 hp = o + d * tHit;
        ivec2 row = materialRow(cell);
        vec3 albedo = pow(texelFetch(MaterialTableSampler, row, 0).rgb, vec3(2.2));
        vec4 emission = texelFetch(MaterialTableSampler, row + ivec2(1, 0), 0);
        // A hit that is visible on screen takes its colour from the scene image.
        vec3 rel = hp - CamGridPos;
        vec4 clip = ViewProj * vec4(rel, 1.0);
        if (clip.w > 0.0) {
            vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
            if (all(greaterThan(uv, vec2(0.0))) && all(lessThan(uv, vec2(1.0)))
                    && abs(length(viewPos(uv)) - length(rel)) < 0.25) {
                albedo = pow(texture(SceneSampler, uv).rgb, vec3(2.2));
            }
        }
        vec4 a = voxel(air);
        int b = int(a.b * 255.0 + 0.5);
        float sky = a.g;
        float block = (b & 15) == 15 ? 1.0 : float(b >> 4) / 15.0;
        float ndl = max(dot(hn, LightDir), 0.0);
        if (ndl > 0.0) {
            float ts;
            ivec3 sc, sa;
            vec3 sn;
            if (trace(hp + hn * 0.01, LightDir, 32, ts, sc, sa, sn)) ndl = 0.0;
        }
        vec3 light = SunLight * ndl + SkyZenith * sky * sky + BlockLightColor * block * block;
        sum += albedo * light + pow(emission.rgb, vec3(2.2)) * emission.a;
    }
    fragColor = vec4(sum / float(rays), 1.0);
}
