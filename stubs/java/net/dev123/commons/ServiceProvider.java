// Stand-in for the dev123 commons library's ServiceProvider enum (no registry serves it).
// Only the provider the code names is listed.
package net.dev123.commons;

public enum ServiceProvider {
	Sina
}
