#version 150

// One step of the 2D wave equation on the 256x256 ripple grid (cell 0.3 blocks).
// State: R = height now, G = height one step earlier. The grid follows the camera, so the old
// state is read shifted by RippleStep.xy cells; RippleStep.z damps, RippleStep.w is speed^2.
// Sources0..3 hold four sources each, one per column: x and z in cells, radius, strength.

uniform sampler2D RippleSampler;

uniform vec4 RippleStep;
uniform mat4 Sources0;
uniform mat4 Sources1;
uniform mat4 Sources2;
uniform mat4 Sources3;

out vec4 fragColor;

vec2 state(ivec2 c) {
    if (any(lessThan(c, ivec2(0))) || any(greaterThanEqual(c, ivec2(256)))) return vec2(0.0);
    return texelFetch(RippleSampler, c, 0).rg;
}

float sources(mat4 m, vec2 pos) {
    float sum = 0.0;
    for (int k = 0; k < 4; k++) {
        vec4 s = m[k];
        if (s.z <= 0.0) continue;
        float d = length(pos - s.xy) / s.z;
        if (d < 1.0) sum += s.w * (1.0 - d * d) * (1.0 - d * d);
    }
    return sum;
}

void main() {
    ivec2 cell = ivec2(gl_FragCoord.xy);
    ivec2 src = cell + ivec2(floor(RippleStep.xy + 0.5));
    vec2 s = state(src);
    float laplace = state(src + ivec2(1, 0)).r + state(src - ivec2(1, 0)).r
            + state(src + ivec2(0, 1)).r + state(src - ivec2(0, 1)).r - 4.0 * s.r;
    float next = (2.0 * s.r - s.g + RippleStep.w * laplace) * RippleStep.z;
    vec2 pos = vec2(cell) + 0.5;
    next += sources(Sources0, pos) + sources(Sources1, pos) + sources(Sources2, pos) + sources(Sources3, pos);
    fragColor = vec4(next, s.r, 0.0, 1.0);
}
