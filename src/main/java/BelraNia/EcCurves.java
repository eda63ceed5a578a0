package BelraNia;

import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * Named EC curves from the JDK.
 */
class EcCurves {
	public static ECParameterSpec forName(String name) throws DecompressException {
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
			params.init(new ECGenParameterSpec(name));
			return params.getParameterSpec(ECParameterSpec.class);
		} catch (Exception e) {
			throw new DecompressException(280, "Unsupported curve: " + name);
		}
	}
}
