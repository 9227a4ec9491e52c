#version 150

// Water surface: where the surface depth lies in front of the opaque depth and the voxel there
// holds water. From above: wave + ripple normal, Fresnel mix of the reflection (sky, clouds,
// screen-space hits in the previous image) and the refracted opaque copy tinted by the water
// depth, sun glitter, shore foam. From below: the surface with refraction or total reflection.
// Alpha 0 everywhere else.

uniform sampler2D RippleSampler;
uniform sampler2D OpaqueColorSampler;
uniform sampler2D OpaqueDepthSampler;
uniform sampler2D SurfaceDepthSampler;
uniform sampler2D SceneSampler;
uniform sampler2D ShadowSampler;
uniform sampler2D CloudSampler;
uniform sampler2D NoiseSampler;
uniform sampler2D VoxelSampler;
uniform sampler2D PrevLitSampler;

uniform mat4 InvViewProj;
uniform mat4 ViewProj;
uniform vec3 CamGridPos;
uniform vec3 GridOriginMod;
uniform vec3 LightDir;
uniform vec3 LightColor;
uniform vec3 SkyColor;
uniform vec3 HorizonColor;
uniform vec4 ShadowParams2;
uniform vec3 WaterCamPos;
uniform vec4 Flags;
uniform vec4 WaterParams;
uniform vec4 RippleParams;

in vec2 texCoord;

out vec4 fragColor;

vec3 viewPos(vec2 uv, float depth) {
    vec4 h = InvViewProj * vec4(uv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    return h.xyz / h.w;
}

ivec2 atlas(ivec3 c) {
    ivec3 m = (c + ivec3(GridOriginMod + 0.5)) & ivec3(255, 127, 255);
    return ivec2((m.y & 15) * 256 + m.x, (m.y >> 4) * 256 + m.z);
}

bool inGrid(ivec3 c) {
    return all(greaterThanEqual(c, ivec3(0))) && all(lessThan(c, ivec3(256, 128, 256)));
}

// Slope (dh/dx, dh/dz) of the six waves of WaterWaves.
vec2 waveSlope(vec2 x, float time, float strength) {
    const float angle[6] = float[6](20.0, 75.0, -40.0, 140.0, -110.0, 55.0);
    const float wavelength[6] = float[6](13.0, 8.5, 5.5, 3.7, 2.4, 1.6);
    vec2 slope = vec2(0.0);
    for (int i = 0; i < 6; i++) {
        vec2 dir = vec2(cos(radians(angle[i])), sin(radians(angle[i])));
        float k = 6.2831853 / wavelength[i];
        // Whole cycles per 1200 s period, as in WaterWaves.
        float omega = 6.2831853 * floor(sqrt(9.81 * k) * 1200.0 / 6.2831853 + 0.5) / 1200.0;
        float amplitude = wavelength[i] * 0.012 * strength;
        slope += dir * amplitude * k * cos(k * dot(dir, x) + omega * time + float(i) * 1.7);
    }
    return slope;
}

// Slope of the ripple height field at a camera-relative horizontal position.
vec2 rippleSlope(vec2 xz) {
    vec2 uv = (xz + RippleParams.xy) / RippleParams.z / 256.0;
    if (any(lessThan(uv, vec2(0.01))) || any(greaterThan(uv, vec2(0.99)))) return vec2(0.0);
    float e = 1.0 / 256.0;
    float dx = texture(RippleSampler, uv + vec2(e, 0.0)).r - texture(RippleSampler, uv - vec2(e, 0.0)).r;
    float dz = texture(RippleSampler, uv + vec2(0.0, e)).r - texture(RippleSampler, uv - vec2(0.0, e)).r;
    return vec2(dx, dz) / (2.0 * RippleParams.z) * 3.0;
}

// Reflection ray against the opaque depth; colour from the previous finished image.
vec4 screenReflection(vec3 p, vec3 r) {
    float t = 0.3;
    for (int i = 0; i < 12; i++) {
        vec3 s = p + r * t;
        vec4 clip = ViewProj * vec4(s, 1.0);
        if (clip.w <= 0.0) break;
        vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
        if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) break;
        float d = texture(OpaqueDepthSampler, uv).r;
        if (d < 1.0) {
            float behind = length(s) - length(viewPos(uv, d));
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
    float sd = texture(SurfaceDepthSampler, texCoord).r;
    float od = texture(OpaqueDepthSampler, texCoord).r;
    vec3 ps = viewPos(texCoord, sd);
    vec3 gn = normalize(cross(dFdx(ps), dFdy(ps)));
    fragColor = vec4(0.0);
    if (sd >= od || sd >= 1.0) return;

    float dist = length(ps);
    vec3 v = ps / dist;
    if (dot(gn, v) > 0.0) gn = -gn;
    bool below = WaterParams.w > 0.5;
    int code = 1;
    if (Flags.w > 0.5) {
        // The cell behind the surface as seen from the camera's side of it.
        ivec3 c = ivec3(floor(ps + CamGridPos - gn * (below ? -0.05 : 0.05)));
        code = inGrid(c) ? int(texelFetch(VoxelSampler, atlas(c), 0).b * 255.0 + 0.5) & 15 : 0;
        if (code < 1 || code > 10) return;
    }

    vec3 wp = ps + WaterCamPos;
    vec3 n = gn;
    if (abs(gn.y) > 0.5) {
        vec2 slope = waveSlope(wp.xz, WaterParams.x, WaterParams.y);
        if (RippleParams.w > 0.5) slope += rippleSlope(ps.xz);
        slope += (texture(NoiseSampler, wp.xz / 48.0 + WaterParams.x * 0.07).rg - 0.5) * 0.25 * WaterParams.z;
        slope *= 1.0 - smoothstep(48.0, 160.0, dist);
        n = normalize(vec3(-slope.x, 1.0, -slope.y));
    }

    vec3 scene = texture(SceneSampler, texCoord).rgb;
    vec3 body = scene * vec3(0.35, 0.55, 0.65);

    if (below) {
        // Looking up: the world above through the surface, or total internal reflection.
        vec3 t = refract(v, -n, 1.333);
        vec3 col = body * 0.6;
        if (dot(t, t) > 1e-4) {
            vec3 above = texture(OpaqueColorSampler, clamp(texCoord + n.xz * 0.05, 0.001, 0.999)).rgb;
            float f = 0.02 + 0.98 * pow(1.0 - max(dot(-v, -n), 0.0), 5.0);
            col = mix(above, col, f);
        }
        fragColor = vec4(col, 1.0);
        return;
    }

    vec4 sh = Flags.x > 0.5 ? texture(ShadowSampler, texCoord) : vec4(1.0);
    float lit = sh.r * mix(1.0, sh.g, ShadowParams2.y);

    // Reflection: sky, clouds in that direction, then whatever the screen shows there.
    vec3 r = reflect(v, n);
    r = normalize(vec3(r.x, abs(r.y), r.z));
    vec3 refl = mix(HorizonColor, SkyColor, sqrt(r.y));
    if (Flags.y > 0.5) {
        vec4 clip = ViewProj * vec4(r, 0.0);
        vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
        if (clip.w > 0.0 && all(greaterThan(uv, vec2(0.0))) && all(lessThan(uv, vec2(1.0)))) {
            vec4 cloud = texture(CloudSampler, uv);
            refl = refl * cloud.a + cloud.rgb;
        }
    }
    vec4 ssr = screenReflection(ps, r);
    refl = mix(refl, ssr.rgb, ssr.a);

    // Refraction of the opaque copy, absorbed over the water depth.
    float thick = od >= 1.0 ? 40.0 : distance(viewPos(texCoord, od), ps);
    vec2 ruv = clamp(texCoord + n.xz * 0.03 * min(thick, 1.0), 0.001, 0.999);
    float rd = texture(OpaqueDepthSampler, ruv).r;
    float depthW = min(thick, 40.0);
    if (rd <= sd) ruv = texCoord;
    else depthW = rd >= 1.0 ? 40.0 : min(distance(viewPos(ruv, rd), ps), 40.0);
    vec3 absorb = exp(-vec3(0.45, 0.12, 0.08) * depthW);
    vec3 refr = texture(OpaqueColorSampler, ruv).rgb * absorb + body * (1.0 - absorb);

    float fresnel = 0.02 + 0.98 * pow(1.0 - max(dot(-v, n), 0.0), 5.0);
    vec3 col = mix(refr, refl, fresnel);
    float sun = max(dot(r, LightDir), 0.0);
    col += LightColor * lit * (pow(sun, 800.0) * 6.0 + pow(sun, 60.0) * 0.25);

    // Foam along shores (shallow water) and on falling water.
    float shore = 1.0 - smoothstep(0.0, 0.4, thick);
    float foam = shore * smoothstep(0.45, 0.75, texture(NoiseSampler, wp.xz / 96.0 + WaterParams.x * 0.01).r + 0.3 * shore);
    if (code == 2) foam = max(foam, 0.5);
    col = mix(col, (LightColor * (0.4 + 0.6 * lit) + SkyColor * 0.3) * 0.9, foam);
    fragColor = vec4(col, 1.0);
}
