package com.dorverix.geonlinelearning.entity;

/**
 * Reply of the calls whose body the client does not read; it only marks that a reply came.
 */
public class BaseEntity {
}
