#version 150

// Final image, written to every pixel: the scene lit (block and cloud shadows, or with ray
// tracing sun x shadow + sky + block light + GI + dynamic lights), wet surfaces and puddles,
// lava, the water surface, clouds, ground fog, rain streaks and haze, underwater tint and heat
// haze.

uniform sampler2D SceneSampler;
uniform sampler2D DepthSampler;
uniform sampler2D ShadowSampler;
uniform sampler2D CloudSampler;
uniform sampler2D NoiseSampler;
uniform sampler2D VoxelSampler;
uniform sampler2D WaterSampler;
uniform sampler2D GiSampler;
uniform sampler2D MaterialSampler;
uniform sampler2D MaterialTableSampler;
uniform sampler2D PrevLitSampler;

uniform mat4 InvViewProj;
uniform mat4 ViewProj;
uniform ivec2 TargetSize;
uniform vec3 CamGridPos;
uniform vec3 GridOriginMod;
uniform vec3 LightDir;
uniform vec3 LightColor;
uniform vec3 SkyColor;
uniform vec3 HorizonColor;
uniform vec3 SunTint;
uniform vec4 ShadowParams;
uniform vec4 ShadowParams2;
uniform vec4 FogParams;
uniform vec3 WaterCamPos;
uniform vec4 UnderwaterParams;
uniform vec4 RainParams;
uniform vec4 Flags;
uniform vec3 SunLight;
uniform vec3 SkyZenith;
uniform vec3 BlockLightColor;
uniform vec4 RtParams;
uniform vec4 RtParams2;
uniform vec4 VanillaFog;
uniform vec4 DynParams;
uniform mat4 DynLights0;
uniform mat4 DynLights1;
uniform mat4 DynLights2;
uniform mat4 DynLights3;
uniform vec4 WaterParams;
uniform vec4 LavaParams;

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

ivec2 materialRow(ivec3 c) {
    vec2 mg = texelFetch(MaterialSampler, atlas(c), 0).rg;
    int id = int(mg.r * 255.0 + 0.5) + int(mg.g * 255.0 + 0.5) * 256;
    return ivec2((id & 15) * 32, id >> 4);
}

bool cellHit(vec3 o, vec3 inv, ivec3 c, vec4 v, float t0, float t1) {
    int shape = int(v.a * 255.0 + 0.5);
    if (shape == 184 || shape < 128) return true;
    ivec2 row = materialRow(c);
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

// Whether a solid cell (opacity >= 0.5) blocks the ray before maxT.
bool blocked(vec3 o, vec3 d, float maxT) {
    // A zero component becomes a tiny positive one, so its boundary lies far ahead, not behind.
    d = mix(d, vec3(1e-6), lessThan(abs(d), vec3(1e-6)));
    vec3 inv = 1.0 / d;
    bvec3 up = greaterThan(d, vec3(0.0));
    ivec3 st = ivec3(up) * 2 - 1;
    ivec3 c = ivec3(floor(o));
    vec3 tMax = (vec3(c) + vec3(up) - o) * inv;
    vec3 tDelta = abs(inv);
    float t = 0.0;
    for (int i = 0; i < 32; i++) {
        if (t > maxT || !inGrid(c)) return false;
        float tNext = min(tMax.x, min(tMax.y, tMax.z));
        vec4 v = texelFetch(VoxelSampler, atlas(c), 0);
        if (v.r >= 0.5 && cellHit(o, inv, c, v, t, min(tNext, maxT))) return true;
        if (tMax.x <= tNext) { c.x += st.x; tMax.x += tDelta.x; }
        else if (tMax.y <= tNext) { c.y += st.y; tMax.y += tDelta.y; }
        else { c.z += st.z; tMax.z += tDelta.z; }
        t = tNext;
    }
    return false;
}

// Dynamic lights: two per matrix, column 2j = position + range, 2j+1 = colour x intensity.
vec3 dynamicLight(vec3 p, vec3 n) {
    vec3 sum = vec3(0.0);
    for (int i = 0; i < 8; i++) {
        if (float(i) >= DynParams.x) break;
        mat4 m = i < 2 ? DynLights0 : i < 4 ? DynLights1 : i < 6 ? DynLights2 : DynLights3;
        vec4 pr = m[(i & 1) * 2];
        vec3 toLight = pr.xyz - p;
        float d = length(toLight);
        if (d >= pr.w || d < 1e-3) continue;
        vec3 l = toLight / d;
        float falloff = (1.0 - d / pr.w) * (1.0 - d / pr.w);
        float ndl = max(dot(n, l), 0.0) * 0.8 + 0.2;
        if (RtParams2.z > 0.5 && blocked(p + CamGridPos + n * 0.05, l, d - 0.5)) continue;
        sum += m[(i & 1) * 2 + 1].rgb * falloff * ndl;
    }
    return sum;
}

vec3 skyColor(vec3 r) {
    return mix(HorizonColor, SkyColor, sqrt(clamp(r.y, 0.0, 1.0)));
}

// Reflection ray against the scene depth; colour from the previous finished image.
vec4 screenReflection(vec3 p, vec3 r) {
    float t = 0.3;
    for (int i = 0; i < 12; i++) {
        vec3 s = p + r * t;
        vec4 clip = ViewProj * vec4(s, 1.0);
        if (clip.w <= 0.0) break;
        vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
        if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) break;
        if (texture(DepthSampler, uv).r < 1.0) {
            float behind = length(s) - length(viewPos(uv));
            if (behind > 0.0 && behind < t * 0.5 + 0.5) {
                vec2 edge = abs(uv * 2.0 - 1.0);
                return vec4(texture(PrevLitSampler, uv).rgb, 1.0 - smoothstep(0.8, 1.0, max(edge.x, edge.y)));
            }
        }
        t *= 1.5;
    }
    return vec4(0.0);
}

void main() {
    float time = FogParams.z;
    vec2 sceneUv = texCoord;
    if (LavaParams.x > 0.5) {
        // Heat haze: the image shimmers with rising noise.
        sceneUv += (texture(NoiseSampler, texCoord * vec2(3.0, 1.5) - vec2(0.0, time * 0.15)).rg - 0.5) * 0.004;
    }
    vec3 col = texture(SceneSampler, sceneUv).rgb;
    float depth = texture(DepthSampler, texCoord).r;
    bool sky = depth >= 1.0;
    vec3 p = viewPos(texCoord);
    float dist = length(p);
    vec3 v = p / dist;
    bool voxels = FogParams.w > 0.5;

    float skyCam = 1.0;
    if (voxels && inGrid(ivec3(floor(CamGridPos)))) skyCam = texelFetch(VoxelSampler, atlas(ivec3(floor(CamGridPos))), 0).g;

    float skyLight = 1.0;
    if (!sky) {
        vec3 n = normalAt(texCoord, p);
        vec3 g = p + CamGridPos;
        ivec3 solid = ivec3(floor(g - n * 0.05));
        ivec3 air = ivec3(floor(g + n * 0.05));
        float blockLight = 0.0;
        if (voxels && inGrid(air)) {
            vec4 a = texelFetch(VoxelSampler, atlas(air), 0);
            int b = int(a.b * 255.0 + 0.5);
            skyLight = a.g;
            blockLight = (b & 15) == 15 ? 1.0 : float(b >> 4) / 15.0;
        }
        vec4 sh = Flags.x > 0.5 ? texture(ShadowSampler, texCoord) : vec4(1.0);
        float lit = (ShadowParams.z > 0.5 ? sh.r : 1.0) * mix(1.0, sh.g, ShadowParams2.y);

        if (RtParams.x > 0.5) {
            vec3 albedo = pow(col, vec3(2.2));
            vec3 light = SunLight * max(dot(n, LightDir), 0.0) * lit;
            light += RtParams2.y > 0.5 ? texture(GiSampler, texCoord).rgb * RtParams.y : SkyZenith * skyLight * skyLight;
            light += BlockLightColor * blockLight * blockLight * 1.5;
            light += dynamicLight(p, n);
            vec3 lin = albedo * max(light, vec3(RtParams.z)) * RtParams.w;
            if (voxels && inGrid(solid)) {
                vec4 em = texelFetch(MaterialTableSampler, materialRow(solid) + ivec2(1, 0), 0);
                lin += albedo * pow(em.rgb, vec3(2.2)) * em.a * 3.0;
            }
            col = pow(lin / (1.0 + lin * 0.2) * 1.2, vec3(1.0 / 2.2));
            if (VanillaFog.w > 0.5) {
                float fd = VanillaFog.z > 0.5 ? max(length(p.xz), abs(p.y)) : dist;
                col = mix(col, HorizonColor, clamp((fd - VanillaFog.x) / max(VanillaFog.y - VanillaFog.x, 1e-3), 0.0, 1.0));
            }
        } else {
            // Shadows darken only where the sky light reaches, by strength x light cast.
            float amount = ShadowParams2.x * ShadowParams2.z * smoothstep(0.4, 1.0, skyLight);
            col *= (1.0 - amount * (1.0 - lit)) * mix(vec3(1.0), SunTint, lit * ShadowParams2.z);
        }

        // Wet surfaces under open sky, puddles on flat ground.
        float wet = RainParams.y * smoothstep(0.85, 1.0, skyLight) * clamp(n.y * 0.5 + 0.5, 0.0, 1.0);
        if (wet > 0.0) {
            vec3 wp = p + WaterCamPos;
            float puddle = n.y > 0.9
                    ? smoothstep(0.62, 0.7, texture(NoiseSampler, wp.xz / 512.0).r + 0.2 * (RainParams.y - 0.5)) : 0.0;
            col *= 1.0 - 0.35 * wet * (1.0 - puddle);
            vec3 r = reflect(v, n);
            vec3 refl = skyColor(r);
            if (puddle > 0.0) {
                vec4 ssr = screenReflection(p, r);
                refl = mix(refl, ssr.rgb, ssr.a);
            }
            float fresnel = 0.04 + 0.96 * pow(1.0 - max(dot(-v, n), 0.0), 5.0);
            col = mix(col, refl, wet * mix(fresnel * 0.6, 0.2 + 0.8 * fresnel, puddle));
        }

        // Lava: glowing rock under a drifting crust, streaks on falls and sides.
        if (LavaParams.y > 0.5 && voxels && inGrid(solid)) {
            vec4 s = texelFetch(VoxelSampler, atlas(solid), 0);
            int b = int(s.b * 255.0 + 0.5);
            if ((b & 15) == 15) {
                int code = b >> 4;
                vec3 wp = p + WaterCamPos;
                vec2 q;
                if (code == 1 || abs(n.y) < 0.5) {
                    q = vec2((wp.x + wp.z) * 2.0, wp.y * 0.5 + time * 1.6);
                } else {
                    float a = float(code - 2) * 0.7853982;
                    vec2 flow = code >= 2 ? vec2(cos(a), sin(a)) : vec2(0.0);
                    q = wp.xz - flow * time * 0.6 + time * vec2(0.03, 0.02);
                }
                float n1 = texture(NoiseSampler, q / 128.0).r;
                float n2 = texture(NoiseSampler, q / 40.0 + 0.37).g;
                float crust = smoothstep(0.45, 0.6, n1 * 0.7 + n2 * 0.3) * (code == 0 ? 1.0 : 0.45);
                vec3 glow = mix(vec3(0.9, 0.2, 0.02), vec3(1.0, 0.7, 0.25), 0.6 * n2 + 0.4 * (1.0 - crust));
                vec3 rock = vec3(0.09, 0.06, 0.05) + glow * 0.06;
                col = mix(glow, rock, crust);
            }
        }
    }

    if (WaterParams.z > 0.5) {
        vec4 w = texture(WaterSampler, texCoord);
        col = mix(col, w.rgb, w.a);
    }

    if (Flags.y > 0.5) {
        vec4 c = texture(CloudSampler, texCoord);
        col = col * c.a + c.rgb;
    }

    // Ground fog: denser below FogParams.y, thinning over ~30 blocks above, none without sky light.
    if (FogParams.x > 0.0) {
        float len = sky ? 320.0 : min(dist, 320.0);
        float acc = 0.0;
        for (int i = 0; i < 6; i++) {
            float y = WaterCamPos.y + v.y * len * (float(i) + 0.5) / 6.0;
            acc += exp(-max(y - FogParams.y, 0.0) / 10.0);
        }
        vec2 mid = WaterCamPos.xz + v.xz * len * 0.5 + time * vec2(0.6, 0.25);
        float patches = 0.6 + 0.8 * texture(NoiseSampler, mid / 2048.0).r;
        float gate = sky ? skyCam : 0.5 * (skyCam + skyLight);
        float amount = (1.0 - exp(-FogParams.x * acc * len / 6.0 * patches)) * gate;
        col = mix(col, mix(HorizonColor, LightColor * SunTint, 0.2), amount);
    }

    // Rain: distance haze and falling streaks in screen columns.
    if (RainParams.w > 0.5 && RainParams.x > 0.0) {
        float rain = RainParams.x * skyCam;
        col = mix(col, HorizonColor * 0.85, (1.0 - exp(-(sky ? 250.0 : dist) * 0.005)) * rain);
        float x = texCoord.x * float(TargetSize.x) / 3.0 + texCoord.y * 12.0;
        float column = floor(x);
        float speed = 1.5 + texelFetch(NoiseSampler, ivec2(int(column) & 255, 7), 0).r;
        float s = texture(NoiseSampler, vec2((mod(column, 256.0) + 0.5) / 256.0, texCoord.y * 0.15 + time * speed)).r;
        col += smoothstep(0.82, 1.0, s) * (1.0 - abs(fract(x) - 0.5) * 2.0) * 0.18 * rain * (HorizonColor + 0.15);
    }

    // Underwater: blue-green tint and fog, darker with the depth below the surface.
    if (UnderwaterParams.y > 0.5) {
        float deep = exp(-0.03 * max(UnderwaterParams.x, 0.0));
        vec3 fogColor = vec3(0.04, 0.16, 0.22) * (LightColor + SkyColor * 0.4) * deep;
        col = mix(col * vec3(0.6, 0.85, 0.95), fogColor, 1.0 - exp(-(sky ? 96.0 : dist) * 0.06));
    }

    if (LavaParams.x > 0.5) col += vec3(0.05, 0.015, 0.0) * (1.0 - texCoord.y * 0.6);
    fragColor = vec4(col, 1.0);
}
