package com.elrorio.inet;

public final class OptionFlags2
{
	public OptionFlags2()
	{
	}

	public OptionFlags2(OptionFlags2 rhs)
	{
		flagA = rhs.flagA;
		flagB = rhs.flagB;
		flagC = rhs.flagC;
		flagD = rhs.flagD;
		flagE = rhs.flagE;
		flagF = rhs.flagF;
		flagG = rhs.flagG;
		flagH = rhs.flagH;
		flagI = rhs.flagI;
		flagJ = rhs.flagJ;
	}

	public boolean isFlagA()
	{
		return flagA;
	}

	public void setFlagA(boolean value)
	{
		flagA = value;
	}

	public boolean isFlagB()
	{
		return flagB;
	}

	public void setFlagB(boolean value)
	{
		flagB = value;
	}

	public boolean isFlagC()
	{
		return flagC;
	}

	public void setFlagC(boolean value)
	{
		flagC = value;
	}

	public boolean isFlagD()
	{
		return flagD;
	}

	public void setFlagD(boolean value)
	{
		flagD = value;
	}

	public boolean isFlagE()
	{
		return flagE;
	}

	public void setFlagE(boolean value)
	{
		flagE = value;
	}

	public boolean isFlagF()
	{
		return flagF;
	}

	public void setFlagF(boolean value)
	{
		flagF = value;
	}

	public boolean isFlagG()
	{
		return flagG;
	}

	public void setFlagG(boolean value)
	{
		flagG = value;
	}

	public boolean isFlagH()
	{
		return flagH;
	}

	public void setFlagH(boolean value)
	{
		flagH = value;
	}

	public boolean isFlagI()
	{
		return flagI;
	}

	public void setFlagI(boolean value)
	{
		flagI = value;
	}

	public boolean isFlagJ()
	{
		return flagJ;
	}

	public void setFlagJ(boolean value)
	{
		flagJ = value;
	}

	private boolean flagA;
	private boolean flagB;
	private boolean flagC;
	private boolean flagD;
	private boolean flagE;
	private boolean flagF;
	private boolean flagG;
	private boolean flagH;
	private boolean flagI;
	private boolean flagJ;
}
