// Stand-in for the game (Minecraft 1.20.1): the plain position + colour program the buffer source draws with.
#version 150

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    if (vertexColor.a == 0.0) {
        discard;
    }
    fragColor = vertexColor;
}
