// Stand-in for CBC's shell properties: the explosion powers of a shell projectile.
package rbasamoyai.createbigcannons.munitions.config;

public record AllShellProperties(Explosion explosion) {
    public record Explosion(float blockDamagePower, float entityDamagePower) {}
}
