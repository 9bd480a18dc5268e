package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * One set of parameter values. Values are 1-based; slot 1 is the input value, slot 2 the
 * output registration, slot 4 an in/out parameter (one object in both slots). Infos are 0-based.
 */
public class BaseParameters
{
	private BaseParameter[] inputs;
	private BaseParameter[] outputs;
	private BaseParameterInfo[] infos;
	private BaseExceptions exceptions;

	public BaseParameters(int count, BaseExceptions exceptions)
	{
		inputs = new BaseParameter[count];
		outputs = new BaseParameter[count];
		infos = new BaseParameterInfo[count];
		this.exceptions = exceptions;
	}

	public int count()
	{
		return inputs.length;
	}

	// Slot 4 gives the input value when an output is registered too, else null.
	public BaseParameter get(int index, int slot)
	{
		BaseParameter in = inputs[index - 1];
		BaseParameter out = outputs[index - 1];
		return (slot == 1) ? in : (slot == 2) ? out : (out != null) ? in : null;
	}

	public void set(int index, int slot, BaseParameter parameter)
	{
		if (slot != 2)
		{
			inputs[index - 1] = parameter;
		}
		if (slot != 1)
		{
			outputs[index - 1] = parameter;
		}
	}

	public BaseParameter getInput(int index)
	{
		return inputs[index - 1];
	}

	public BaseParameter getOutput(int index)
	{
		return outputs[index - 1];
	}

	// An info never set is created empty, so that changes made to it are kept.
	public BaseParameterInfo getParameterInfo(int index) throws SQLException
	{
		if (index < 0 || index >= infos.length)
		{
			throw exceptions.getException(BaseExceptions.INVALID_PARAMETER_INDEX, new String[] { Integer.toString(index + 1) });
		}
		if (infos[index] == null)
		{
			infos[index] = new BaseParameterInfo();
		}
		return infos[index];
	}

	public void setParameterInfo(int index, BaseParameterInfo info)
	{
		infos[index] = info;
	}
}
