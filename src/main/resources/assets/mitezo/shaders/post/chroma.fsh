#version 330

// Мерцающий сдвиг каналов + виньетка. Параметры — один пиксель от BloodChroma:
// A — виньетка, R — зерно мерцания, G — сила сдвига, B — trip.
uniform sampler2D InSampler;
uniform sampler2D ParamSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 p = texture(ParamSampler, vec2(0.5));
    // направление сдвига следует за зерном, длина — за силой
    float angle = p.r * 6.2831853;
    vec2 offset = vec2(cos(angle), sin(angle)) * p.g * 0.012;
    vec4 base = texture(InSampler, texCoord);
    float red = texture(InSampler, texCoord + offset).r;
    float blue = texture(InSampler, texCoord - offset).b;
    // к краям экрана темнее, насколько велика виньетка
    float edge = smoothstep(0.25, 0.75, length(texCoord - 0.5));
    fragColor = vec4(vec3(red, base.g, blue) * (1.0 - p.a * edge), 1.0);
}
