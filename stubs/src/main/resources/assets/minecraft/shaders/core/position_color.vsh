// Stand-in for the game (Minecraft 1.20.1): the plain position + colour program the buffer source draws with.
#version 150

in vec3 Position;
in vec4 Color;

uniform mat4 ProjMat;

out vec4 vertexColor;

void main() {
    gl_Position = ProjMat * vec4(Position, 1.0);
    vertexColor = Color;
}
