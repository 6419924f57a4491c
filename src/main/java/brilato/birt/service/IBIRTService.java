package brilato.birt.service;

/**
 * The reporting service. The simulation panel takes it from the context but calls none of its members.
 */
public interface IBIRTService {
}
